/*
 * Serves as the SDK's entry point through one shared instance. pay, payAppointed and openQrCode
 * each store the caller's callback and start TFPayActivity with the order JSON and a mode.
 * openPage builds a browser link instead and stores nothing. PayResultUtils later answers
 * whichever callback is stored, so only the most recent payment's callback is ever answered.
 */
package com.jalbenex.pay.api.imp

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.jalbenex.pay.api.contract.TFPayCallback
import com.jalbenex.pay.ui.activity.TFPayActivity
import com.jalbenex.pay.utils.TFHttpUtil
import com.jalbenex.pay.utils.wx.WeChatUtils

import org.json.JSONObject

class TFPayFactory private constructor() {
    /** The callback of the payment under way. */
    var callback: TFPayCallback? = null
        /**
         * Only startCashier sets this, and each new payment replaces the previous callback.
         */
        private set

    /** The WeChat app id that the SDK's WeChat requests use. */
    val appId = WeChatUtils.APP_ID

    /** Opens the cashier for a signed order, which offers each channel that the server gives. */
    fun pay(activity: Activity, signJson: String, callback: TFPayCallback) =
        startCashier(activity, signJson, callback, TFPayActivity.MODE_PAY)

    /** Sends the order with the channel that [json] appoints and launches that channel at once. */
    fun payAppointed(activity: Activity?, json: String?, callback: TFPayCallback) =
        startCashier(activity!!, json!!, callback, TFPayActivity.MODE_APPOINTED)

    /** Shows the union pay code of a signed order and waits for its result. */
    fun openQrCode(activity: Activity, signJson: String, callback: TFPayCallback) =
        startCashier(activity, signJson, callback, TFPayActivity.MODE_QR_CODE)

    /** Opens the SDK's page for the fields of [json] in a browser. */
    fun openPage(activity: Activity, json: String) {
        val fields = JSONObject(json)
        val page = Uri.parse(TFHttpUtil.mainUrl + TFHttpUtil.subUrl + "/sdk/page").buildUpon()
        // Every top-level field becomes a text query parameter, for example {"partner":"900002"}
        // gives partner=900002. optString turns numbers or nested objects into their string form.
        fields.keys().forEach { page.appendQueryParameter(it, fields.optString(it)) }
        activity.startActivity(Intent(Intent.ACTION_VIEW, page.build()))
    }

    private fun startCashier(activity: Activity, json: String, callback: TFPayCallback, mode: Int) {
        // The callback is stored before the activity starts, so the cashier's result always has a
        // target.
        this.callback = callback
        activity.startActivity(Intent(activity, TFPayActivity::class.java)
            .putExtra(TFPayActivity.EXTRA_JSON, json).putExtra(TFPayActivity.EXTRA_MODE, mode))
    }

    companion object {
        /**
         * The instance is created eagerly with the companion, and getInstance always returns this
         * same object.
         */
        private val instance = TFPayFactory()

        @JvmStatic
        fun getInstance() = instance
    }
}
