/*
 * Carries a quick-pay order (add-card URL, amount, saved cards, order id) across Android Parcels.
 * writeToParcel and the private Parcel constructor must walk the fields in the same order: two
 * strings, a card count, each card inline, then the order id.
 */
package com.jalbenex.pay.presenter.entity

import android.os.Parcel
import android.os.Parcelable

data class QuickPay(
        val addCardUrl: String,
        val amount: String,
        val cardInfoList: List<CardInfo>,
        val orderId: Int) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(addCardUrl)
            writeString(amount)
            // The count tells the reader how many cards follow; two cards write 2, then both
            // cards' fields back to back.
            writeInt(cardInfoList.size)
            cardInfoList.forEach {
                it.writeToParcel(out, flags)
            }
            writeInt(orderId)
        }
    }

    companion object CREATOR : Parcelable.Creator<QuickPay> {
        override fun createFromParcel(parcel: Parcel): QuickPay {
            return QuickPay(parcel)
        }

        override fun newArray(size: Int): Array<QuickPay?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads in write order; CardInfo.createFromParcel must consume exactly what
     * CardInfo.writeToParcel wrote, or orderId is read from the wrong place.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt().let { size ->
                ArrayList<CardInfo>(size).apply {
                    repeat(size) {
                        add(CardInfo.createFromParcel(parcel))
                    }
                }
            },
            parcel.readInt())
}
