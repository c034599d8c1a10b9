/*
 * Queries the pay result of a transaction through the shared RequestPlugin and relays it to a
 * view. detachView clears that view, after which any later answers are dropped without effect.
 */
package com.jalbenex.pay.presenter.imp

import android.app.Activity

import com.jalbenex.pay.contract.view.PayResultView
import com.jalbenex.pay.network.RequestPlugin
import com.jalbenex.pay.network.callback.RequestModelCallBack
import com.jalbenex.pay.presenter.entity.TFQueryPayResultBackBean
import com.jalbenex.pay.utils.TFHttpUtil

class TFPayResultPresenter(private val activity: Activity, private var view: PayResultView?) {

    /** Asks the server for the pay result of [transactionId]; a view let go of hears nothing. */
    fun queryPayResult(transactionId: String) {
        RequestPlugin.getInstance().doRequest(activity, TFHttpUtil.mainUrl + TFHttpUtil.subUrl + "/sdk/queryPayResult",
            mapOf("transaction_id" to transactionId), TFHttpUtil.httpCommHeader,
            object : RequestModelCallBack<TFQueryPayResultBackBean>(activity) {
                override fun onSuccess(data: TFQueryPayResultBackBean) {
                    view?.onPayResult(data)
                }

                override fun onFailure(response: String) {
                    super.onFailure(response)
                    // Every failure reaches the view as a network error after logging. This covers
                    // a non-2xx answer, an exception and being offline at call time.
                    view?.onNetWorkError()
                }
            }, TFQueryPayResultBackBean::class.java)
    }

    fun detachView() {
        view = null
    }
}
