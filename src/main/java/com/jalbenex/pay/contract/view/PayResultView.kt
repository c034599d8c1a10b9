/*
 * Receives the outcome of a pay-result query, either a parsed trade state or a failure of any
 * kind.
 */
package com.jalbenex.pay.contract.view

import com.jalbenex.pay.presenter.entity.TFQueryPayResultBackBean

interface PayResultView {
    fun onPayResult(bean: TFQueryPayResultBackBean)

    fun onNetWorkError()
}
