/*
 * Base class for the SDK's fragments. It keeps the hosting activity from onAttach. On destroy it
 * detaches any presenter it was given, so network answers that arrive later no longer reach it.
 */
package com.jalbenex.pay.base

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.jalbenex.pay.presenter.imp.TFPayResultPresenter

open class TFBaseFragment : Fragment() {
    protected lateinit var mActivity: FragmentActivity

    private var presenter: TFPayResultPresenter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the fragment is hosted outside a FragmentActivity.
        mActivity = context as FragmentActivity
    }

    /** The presenter lets go of this fragment when it is destroyed. */
    fun attachPresenter(presenter: TFPayResultPresenter) {
        this.presenter = presenter
    }

    override fun onDestroy() {
        presenter?.detachView()
        super.onDestroy()
    }
}
