/*
 * Shows the quick-pay cards from the channel details cached in memory under "channel_params" as a
 * list. It also stores the add-card URL in the same cache under "KEY_ADD_CARD" so other screens
 * can read it.
 */
package com.jalbenex.pay.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.jalbenex.pay.R
import com.jalbenex.pay.base.TFBaseFragment
import com.jalbenex.pay.presenter.entity.ChannelDetailsData
import com.jalbenex.pay.ui.adapter.CardAdapter

class CardListFragment : TFBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.tf_fragment_card_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        // Expects this entry to have been put in the cache before the view is created; it is read
        // only once, here.
        val channelDetailsData: ChannelDetailsData = CacheMemoryStaticUtils.get("channel_params")

        requireView().findViewById<View>(R.id.btn_cancel).setOnClickListener {
            onBackClicked(it)
        }

        // The URL is nullable here, so channel details without quick_pay store null under this
        // key.
        CacheMemoryStaticUtils.put("KEY_ADD_CARD", channelDetailsData.channel_details.quick_pay?.addCardUrl)

        val cardInfoList = channelDetailsData.channel_details.quick_pay?.cardInfoList
        // Without a context the adapter is left unset and the list shows nothing.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = context?.let {
            CardAdapter(cardInfoList!!, it)
        }

    }

    private fun onBackClicked(view: View) {
        // Pops the most recent back-stack entry of the activity, returning to the previous screen.
        mActivity.supportFragmentManager.popBackStack()
    }

}
