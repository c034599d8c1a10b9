/*
 * Gson models for the channel and pay-result answers. Which channel buttons the cashier shows
 * depends on which of these fields are null.
 */
package com.jalbenex.pay.presenter.entity

/** The channels that the server offers for an order; an absent channel is null. */
data class ChannelDetailsData(val channel_details: ChannelDetails) {
    data class ChannelDetails(val wx: Wx?, val quick_pay: QuickPay?)
}

/** trade_state: 1 paid, 2 failed, 3 still pending. */
data class TFQueryPayResultBackBean(val trade_state: Int)
