/*
 * This is the single hook through which the SDK hands a payment's outcome back to its caller.
 */
package com.jalbenex.pay.api.contract

import android.content.Intent

abstract class TFPayCallback {
    /** [data] carries the extras retCode (success, fail, cancel or unknown) and retMsg. */
    abstract fun onPayResult(data: Intent)
}
