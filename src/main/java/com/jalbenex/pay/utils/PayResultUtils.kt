/*
 * Ends a payment. Both entry points hand an intent with retCode and retMsg to the callback that
 * TFPayFactory holds, then broadcast the local exit action that closes TFPayActivity.
 */
package com.jalbenex.pay.utils

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.jalbenex.pay.R
import com.jalbenex.pay.api.imp.TFPayFactory

object PayResultUtils {
    const val ACTION_EXIT_PAY_SDK = "android.intent.action.EXIT_PAY_SDK"

    /** Reports a trade state (1 paid, 3 still pending, anything else failed) to the kept callback. */
    fun invoke(state: Int) {
        // For example, state 2 falls through to else and reports fail, while state 3 reports
        // unknown rather than fail.
        when (state) {
            1 -> report("success", StringUtils.getString(R.string.sdk_pay_success))
            3 -> report("unknown", StringUtils.getString(R.string.sdk_pay_unknown))
            else -> report("fail", StringUtils.getString(R.string.sdk_pay_fail))
        }
    }

    /** Gives the kept callback retCode and retMsg, then closes the cashier. */
    fun report(code: String, msg: String) {
        // If no callback is stored, the answer is dropped, but the cashier still closes.
        TFPayFactory.getInstance().callback?.onPayResult(Intent().putExtra("retCode", code).putExtra("retMsg", msg))
        LocalBroadcastManager.getInstance(Utils.getApp()).sendBroadcast(Intent(ACTION_EXIT_PAY_SDK))
    }
}
