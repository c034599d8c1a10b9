/*
 * Parcels the payment details for a Wx order: amount, order id, sub_appid, type and the wx_lite
 * fields. The writer and the private constructor must agree on order, with orderId the only int,
 * read second.
 */
package com.jalbenex.pay.presenter.entity

import android.os.Parcel
import android.os.Parcelable

data class Wx(
        val amount: String,
        val orderId: Int,
        val sub_appid: String,
        val wx_type: String,
        val wx_lite_app_id: String,
        val wx_lite_user_name: String,
        val wx_lite_path: String,
        val wx_lite_env: String?) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(amount)
            writeInt(orderId)
            writeString(sub_appid)
            writeString(wx_type)
            writeString(wx_lite_app_id)
            writeString(wx_lite_user_name)
            writeString(wx_lite_path)
            // wx_lite_env is the only nullable field; Parcel.writeString accepts null and
            // readString returns null for it, so an absent value survives the round trip.
            writeString(wx_lite_env)
        }
    }

    companion object CREATOR : Parcelable.Creator<Wx> {
        override fun createFromParcel(parcel: Parcel): Wx {
            return Wx(parcel)
        }

        override fun newArray(size: Int): Array<Wx?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Same order as writeToParcel: one string, one int, then six strings.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString())
}
