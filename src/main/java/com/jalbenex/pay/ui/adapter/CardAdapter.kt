/*
 * Lists bank cards in a RecyclerView. Each row is a padded TextView built in code, showing bank
 * name, card type and card number in that order.
 */
package com.jalbenex.pay.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalbenex.pay.presenter.entity.CardInfo

/** One row a bank card. */
class CardAdapter(private val list: List<CardInfo>, private val context: Context) :
    RecyclerView.Adapter<CardAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * The padding is given in pixels, 32 on every side.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(TextView(context).apply { setPadding(32, 32, 32, 32) })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val card = list[position]
        holder.text.text = card.bankName + " " + card.cardType + " " + card.cardNo
    }

    override fun getItemCount() = list.size
}
