/*
 * Returns the SDK version string from resources. Each call also shows it in a short toast.
 */
package com.jalbenex.pay.utils

import android.content.Context

import com.blankj.utilcode.util.ToastUtils
import com.jalbenex.pay.R

object TFPayUtil {
    /** Shows the SDK's version in a toast and returns it. */
    @JvmStatic
    fun getPaySdkVersion(context: Context): String {
        val version = context.getString(R.string.sdk_version)
        ToastUtils.showShort(version)
        return version
    }
}
