package com.jalbenex.pay.utils.alipay

import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.fragment.app.FragmentActivity

import java.net.URLEncoder

object AlipayUtils {

    private const val PATH = "pages/pay/index"
    private const val APPLETS_APP_ID = "YOUR_ALIPAY_APP_ID"

    fun startApplets(context: FragmentActivity,appId: String, query: String ) {
        // Only query is URL-encoded; appId and PATH go in unchanged.
        val alipayLiteUrl = "alipays://platformapi/startapp?appId=" + appId + "&page="+PATH+"?transactionId=" + URLEncoder.encode(query, "UTF-8")
        Log.d("AlipayLiteUrl", alipayLiteUrl)
        // No handler is checked first, so an unhandled link throws ActivityNotFoundException.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(alipayLiteUrl)))
    }
}
