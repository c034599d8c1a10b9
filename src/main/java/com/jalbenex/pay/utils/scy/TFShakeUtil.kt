/*
 * Holds one process-wide string that starts empty and is overwritten by every response
 * RequestPlugin sees with a tk header.
 */
package com.jalbenex.pay.utils.scy

/**
 * Keeps the token that the server gives in its `tk` response header, so that later requests send it back.
 */
object TFShakeUtil {
    private var token = ""

    @JvmStatic
    fun getPToken() = token

    @JvmStatic
    fun setPToken(tk: String) {
        token = tk
    }
}
