/*
 * Parcels one wallet sub-account as five strings, written and read in the same fixed order. It is
 * written inline inside Wallet's parcel, so the number and order of fields here decide where
 * Wallet's later fields start.
 */
package com.jalbenex.pay.presenter.entity

import android.os.Parcel
import android.os.Parcelable

data class WalletX(
        val amount: String,
        val rechargeUrl: String,
        val vaccAlias: String,
        val vaccBalance: String,
        val vaccType: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(amount)
            writeString(rechargeUrl)
            writeString(vaccAlias)
            writeString(vaccBalance)
            writeString(vaccType)
        }
    }

    companion object CREATOR : Parcelable.Creator<WalletX> {
        override fun createFromParcel(parcel: Parcel): WalletX {
            return WalletX(parcel)
        }

        override fun newArray(size: Int): Array<WalletX?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Arguments follow writeToParcel's order: amount, rechargeUrl, vaccAlias, vaccBalance,
     * vaccType.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )
}
