/*
 * Holds the WeChat app id that TFPayFactory exposes as appId for the WeChat API.
 */
package com.jalbenex.pay.utils.wx

object WeChatUtils {
    /** The app id from the WeChat open platform. */
    const val APP_ID = "YOUR_WX_APP_ID"
}
