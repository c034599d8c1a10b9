/*
 * Packs a wallet order, with its list of WalletX sub-accounts, into a Parcel and rebuilds it. The
 * order id comes first, then the alias, the sub-account count and each WalletX inline, then type
 * and amount; the private constructor reads in that same sequence.
 */
package com.jalbenex.pay.presenter.entity

import android.os.Parcel
import android.os.Parcelable

data class Wallet(
        val orderId: Int,
        val walletAlias: String,
        val walletList: List<WalletX>,
        val walletType: String,
        val amount: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeInt(orderId)
            writeString(walletAlias)
            // The size prefix tells the constructor how many WalletX records to read; an empty
            // list writes 0 and reads back as an empty list.
            writeInt(walletList.size)
            walletList.forEach {
                it.writeToParcel(this, flags)
            }
            writeString(walletType)
            writeString(amount)
        }
    }

    companion object CREATOR : Parcelable.Creator<Wallet> {
        override fun createFromParcel(parcel: Parcel): Wallet {
            return Wallet(parcel)
        }

        override fun newArray(size: Int): Array<Wallet?> {
            return arrayOfNulls(size)
        }
    }

    private constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt().let { size ->
                ArrayList<WalletX>(size).apply {
                    repeat(size) {
                        add(WalletX.createFromParcel(parcel))
                    }
                }
            },
            parcel.readString(),
            parcel.readString())
}
