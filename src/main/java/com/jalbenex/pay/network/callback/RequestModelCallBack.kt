/*
 * Base callback for RequestPlugin. Subclasses must handle success, and by default a failure is
 * only logged.
 */
package com.jalbenex.pay.network.callback

import android.content.Context

import com.blankj.utilcode.util.LogUtils

abstract class RequestModelCallBack<T>(protected val context: Context) {
    abstract fun onSuccess(data: T)

    open fun onFailure(response: String) {
        LogUtils.e("request failed: $response")
    }
}
