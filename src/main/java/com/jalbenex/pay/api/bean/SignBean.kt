/*
 * These are Gson-mapped order beans. Every field defaults to empty text or null, so a key missing
 * from the JSON still leaves a usable value.
 */
package com.jalbenex.pay.api.bean

import com.google.gson.JsonObject

/** A signed order from the server. */
open class SignBean {
    var transaction_id = ""
    var partnerno = ""
    var outmemberno = ""
    var sign = ""
}

/** A signed order with the channels that it appoints. */
class PayChannelBean : SignBean() {
    var channel_details: JsonObject? = null
}
