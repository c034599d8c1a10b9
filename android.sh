#!/usr/bin/env bash
# Run by Maven in generate-sources: puts each AAR's classes on the class path, makes R with Debian's aapt,
# writes Robolectric's test config and makes the stub payment server's certificate.
set -euo pipefail
t=$PWD/target
res=() pkgs=com.jalbenex.pay
for scope in compile runtime test; do
  [ -d "$t/dependency/$scope" ] || continue
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  mkdir -p "$out"
  for aar in "$t"/dependency/$scope/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$out" && jar xf "$j"); done
    [ $scope = test ] && continue
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      # aapt1 does not know aapt2's <id name="x"/> shorthand
      find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      res+=(-S "$d/res")
      pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    fi
  done
done
# android:lStar (API 31), named by core's styleables, is missing from Debian's framework-res
ls=$t/lstar
mkdir -p "$ls/res/values"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$ls/res/values/a.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$ls/AndroidManifest.xml"
aapt package -f -x -M "$ls/AndroidManifest.xml" -S "$ls/res" -F "$ls/lstar.apk"
gen=$t/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -I "$ls/lstar.apk" -F "$t/resources.ap_" -J "$gen" \
  --extra-packages "$pkgs" 2>&1 | grep -vE 'beyond type entryCount|resource #01010647' || true
javac --release 17 -nowarn -d "$t/classes" $(find "$gen" -name R.java)
mkdir -p "$t/test-classes/com/android/tools" "$t/assets"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.yyg.app\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" "$t/assets" > "$t/test-classes/com/android/tools/test_config.properties"
[ -f "$t/stub.p12" ] || keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=tfpay.tf.cn \
  -ext SAN=dns:tfpay.tf.cn,dns:e.etest.tf.cn,dns:tfpay.etest.tf.cn,dns:m1.tf.cn,dns:localhost,ip:127.0.0.1 \
  -storetype PKCS12 -keystore "$t/stub.p12" -storepass stubpass -keypass stubpass
