/*
 * A bank card made Parcelable by hand. writeToParcel and the private parcel constructor must agree
 * on field order. CREATOR, the companion's name, is the object Android looks up to rebuild the
 * card from a parcel.
 */
package com.jalbenex.pay.presenter.entity

import android.os.Parcel
import android.os.Parcelable

data class CardInfo(
        val bankName: String,
        val cardNo: String,
        val cardType: String) : Parcelable {
    /**
     * Returning 0 means the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    /** The parcel constructor reads these three strings in this same order. */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(bankName)
            writeString(cardNo)
            writeString(cardType)
        }
    }

    companion object CREATOR : Parcelable.Creator<CardInfo> {
        override fun createFromParcel(parcel: Parcel): CardInfo {
            return CardInfo(parcel)
        }

        override fun newArray(size: Int): Array<CardInfo?> {
            return arrayOfNulls(size)
        }
    }

    private constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString())
}
