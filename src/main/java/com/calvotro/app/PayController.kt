/*
 * Runs one payment through TFPayFactory and reports its outcome as a broadcast with code and msg
 * extras, then finishes the calling activity; setCallbackResult is the one exit for both the error
 * and result paths.
 */
package com.calvotro.app

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.jalbenex.pay.api.contract.TFPayCallback
import com.jalbenex.pay.api.imp.TFPayFactory
import com.dalrelor.util.HYLLog

class PayController(context: Activity) {

    var mContext: Activity? = context
    var mHandler: Handler = Handler(Looper.getMainLooper())


    fun callTFPay(data: String?, act: Activity) {
        HYLLog.d("callTFPayInternal payChannelBean:$data")
        // Null or empty data stops here with code "-1", so the factory is never called.
        if (TextUtils.isEmpty(data)) {
            setCallbackResult(act,"-1", "获取支付参数错误")
            return
        }

        TFPayFactory.getInstance()
            .payAppointed(mContext, data, object : TFPayCallback() {
                override fun onPayResult(data: Intent) {
                    // Appending "" turns a missing bundle or key into the text "null", never a
                    // Kotlin null.
                    val code = data.extras?.getString("retCode") + ""
                    val msg = data.extras?.getString("retMsg") + ""
                    HYLLog.d("code:$code--msg:$msg")

                    setCallbackResult(act,code, msg)
                }
            })
    }


    private fun setCallbackResult(act: Activity, code: String, msg: String) {
            HYLLog.d("setCallbackResult:$act--cdoe:$code--msg:$msg")
            val intent = Intent()
            intent.action = "com.calvotro.uniapp.data"
            // Limits delivery to receivers in the caller's own package.
            intent.setPackage(act.packageName)
            intent.putExtra("code",code)
            intent.putExtra("msg",msg);
            act.sendBroadcast(intent)

            // Comes after the broadcast, so the result is sent before the activity closes.
            act.finish()
    }




}
