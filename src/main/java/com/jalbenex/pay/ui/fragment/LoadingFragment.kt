/*
 * Shows the loading layout while it polls the payment result for the transaction id cached under
 * "transaction_id", then passes the first final state to PayResultUtils. A handler on the main
 * looper paces the work. Creating the view posts the first tick, each tick queries through the
 * presenter and schedules the next one a second later, and the fifth tick reports state 3. Replies
 * arrive in onPayResult, where the reported flag and clearing the handler queue limit the outcome
 * to one report.
 */
package com.jalbenex.pay.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.jalbenex.pay.R
import com.jalbenex.pay.base.TFBaseFragment
import com.jalbenex.pay.contract.view.PayResultView
import com.jalbenex.pay.presenter.entity.TFQueryPayResultBackBean
import com.jalbenex.pay.presenter.imp.TFPayResultPresenter
import com.jalbenex.pay.utils.PayResultUtils

class LoadingFragment : TFBaseFragment(), PayResultView {

    private lateinit var resultPresenter: TFPayResultPresenter

    private var tickCount = 0

    // Set once a result is reported, so a late reply to a query still open reports nothing more.
    private var reported = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val rootView = inflater.inflate(R.layout.tf_fragment_loading, container, false)
        initPresenter()
        // Because this tick runs immediately, queries go out at about 0, 1, 2 and 3 seconds, and
        // the fifth tick at about 4 seconds gives up: four queries in total.
        handler.sendEmptyMessage(1)
        return rootView
    }

    private fun initPresenter() {
        resultPresenter = TFPayResultPresenter(mActivity, this)
        attachPresenter(resultPresenter)
    }

    override fun onPayResult(bean: TFQueryPayResultBackBean) {

        // Replies carrying state 3 do not end polling; any other state reports at once.
        if (bean.trade_state != 3 && !reported) {
            reported = true
            // Clearing the queue cancels the next tick, so neither another query nor the tick-five
            // report follows.
            handler.removeCallbacksAndMessages(null)
            PayResultUtils.invoke(bean.trade_state)
        }

    }

    /**
     * Network errors are ignored, and the following tick retries the query.
     */
    override fun onNetWorkError() {

    }

    // Queries the payment result once a second and gives up with state 3 after five ticks.
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    tickCount++
                    if (tickCount == 5) {
                        reported = true
                        handler.removeCallbacksAndMessages(null)
                        PayResultUtils.invoke(3)
                    } else {
                        // Scheduling first keeps the one-second pace even when a query never
                        // answers.
                        handler.sendEmptyMessageDelayed(1, 1000)
                        // Without a cached id the query is sent with an empty string.
                        val id = CacheMemoryStaticUtils.get("transaction_id", "")
                        resultPresenter.queryPayResult(id)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Removes the queued tick so that nothing runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
