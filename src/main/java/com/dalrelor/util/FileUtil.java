/*
 * Static helpers that need mContext set beforehand: one broadcasts a file path under an upgrade
 * action for a receiver elsewhere, and one restarts the app.
 */
package com.dalrelor.util;

import android.content.Context;
import android.content.Intent;

import io.dcloud.feature.sdk.DCSDKInitConfig;

public class FileUtil {
	public static Context mContext;
	private static boolean mInitedConfig;
	public static DCSDKInitConfig mSDKInitConfig;

	public static void releaseUniPkg(String file) {
		Intent intent=new Intent();
		intent.setAction("com.calvotro.app.upgrade");
		intent.putExtra("path",file);
		mContext.sendBroadcast(intent);
		HYLLog.d("after Broadcast file:"+file);
	}

	public static void relaunch() {
		//重新启动app
		if (mContext!=null) {
			Intent intent =mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
			// NEW_TASK lets the start work from a non-Activity context, and CLEAR_TOP drops
			// activities above the launch one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} else {
			HYLLog.d("relunch fail mContext is null");
		}
	}
}
