/*
 * Supplies shared network settings for the payment SDK: common request headers, an HTTP base URL,
 * a path segment and a WebSocket base URL chosen by PayNetworkConfig.currentEnv, plus a
 * connectivity check. Each getter is rebuilt on every read, so a changed environment or a new
 * token takes effect on the next access. The headers always carry the SDK version, the system code
 * and device info. The token header is added only when TFShakeUtil returns a non-empty value.
 */
package com.jalbenex.pay.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.text.TextUtils

import com.jalbenex.pay.config.PayNetworkConfig
import com.jalbenex.pay.utils.scy.TFShakeUtil

import java.util.HashMap

object TFHttpUtil {

    @JvmStatic
    val httpCommHeader:Map<String,String>
        get() {
            val headerInfo = HashMap<String, String>()
            // Model, API level and release joined by commas, e.g. model "M1", level 33, release
            // "13" give "M1,33,13".
            val systemInfo = Build.MODEL + "," + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE
            headerInfo["sdkversion"] = "1.0"
            headerInfo["system"] = "2"
            headerInfo["systemver"] = systemInfo

            headerInfo["user-agent"] = "tfpaysdk"

            // 写入认证tk
            val tk = TFShakeUtil.getPToken()
            // A null or empty token omits the tk header instead of sending a blank one.
            if (!TextUtils.isEmpty(tk)) {
                headerInfo["tk"] = tk
            }
            return headerInfo
        }


    @JvmStatic
    val mainUrl: String
        get() {
            val currentEnv = PayNetworkConfig.currentEnv
            // Used for any env value outside 0..4.
            var url = "https://tfpay.tf.cn/"
            when (currentEnv) {
                0 -> url = "https://tfpay.tf.cn/"
                1 -> url = "https://e.etest.tf.cn:4443/"
                2 -> url = "https://tfpay.etest.tf.cn:9943/"
                3 -> url = "https://e.etest.tf.cn:8943/"
                4 -> url = "https://m1.tf.cn/"
            }

            return url
        }


    @JvmStatic
    val subUrl: String
        get() {
            // Only env 0 and 1 switch to "epaygate"; every other value, 2 to 4 included, keeps
            // this default.
            var suburl = "tianfupay"
            val currentEnv = PayNetworkConfig.currentEnv
            when (currentEnv) {
                0 -> suburl = "epaygate"
                1 -> suburl = "epaygate"
            }
            return suburl
        }

    /**
     * 获取WS 主url
     */
    @JvmStatic
    val wsMainUrl: String
        get() {
            // Kept for any env value outside 0..4.
            var url = "wss://tfpay.tf.cn/"
            val currentEnv = PayNetworkConfig.currentEnv
            when (currentEnv) {
                0 -> url = "https://tfpay.tf.cn/"
                1 -> url = "ws://e.etest.tf.cn:30010/"
                2 -> url = "ws://e.etest.tf.cn:30010/"
                3 -> url = "ws://e.etest.tf.cn:30010/"
                4 -> url = "wss://m1.tf.cn/"
            }

            return url
        }

    /**
     * 是否联网
     * @param context context
     * @return boolean
     */
    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        try {
            val manager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = manager.activeNetworkInfo
            // Needs active network info that is both connected and in the CONNECTED detailed
            // state; null info means no network.
            return networkInfo != null && networkInfo.isConnected && networkInfo.detailedState == NetworkInfo.DetailedState.CONNECTED
        } catch (e: Exception) {
            // Any exception during the lookup is reported as not connected.
            return false
        }

    }
}
