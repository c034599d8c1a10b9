/*
 * Runs the cashier for one order. onCreate parses the order JSON from the intent, caches its
 * transaction id, and then, depending on the mode, asks the server for either a union pay code or
 * the order's channels. In appointed mode a channel answer launches WeChat or the card list at
 * once; otherwise it reveals a button for each channel present. Every failure and the final result
 * go through PayResultUtils, whose exit broadcast closes this activity.
 */
package com.jalbenex.pay.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalbenex.pay.R
import com.jalbenex.pay.api.imp.TFPayFactory
import com.jalbenex.pay.network.RequestPlugin
import com.jalbenex.pay.network.callback.RequestModelCallBack
import com.jalbenex.pay.presenter.entity.ChannelDetailsData
import com.jalbenex.pay.presenter.entity.Wx
import com.jalbenex.pay.ui.fragment.CardListFragment
import com.jalbenex.pay.ui.fragment.LoadingExtFragment
import com.jalbenex.pay.ui.fragment.LoadingFragment
import com.jalbenex.pay.utils.PayResultUtils
import com.jalbenex.pay.utils.TFHttpUtil
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** The cashier: gets the order's channels (or its union pay code) from the server and waits for the result. */
class TFPayActivity : AppCompatActivity() {

    /**
     * PayResultUtils.report sends this local broadcast after answering the callback.
     */
    private val exitReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tf_activity_pay)
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, IntentFilter(PayResultUtils.ACTION_EXIT_PAY_SDK))
        val order = JsonParser.parseString(intent.getStringExtra(EXTRA_JSON)).asJsonObject
        // When transaction_id is missing, an empty string is cached rather than nothing.
        CacheMemoryStaticUtils.put("transaction_id", order.get("transaction_id")?.asString ?: "")
        val mode = intent.getIntExtra(EXTRA_MODE, MODE_PAY)
        // The union pay code path ends here: the code is shown as text, and LoadingExtFragment
        // takes over the waiting.
        if (mode == MODE_QR_CODE) {
            request("unionCode", order, JsonObject::class.java) {
                findViewById<TextView>(R.id.tv_info).text = it.get("code").asString
                show(LoadingExtFragment())
            }
            return
        }
        request("channels", order, ChannelDetailsData::class.java) { data ->
            CacheMemoryStaticUtils.put("channel_params", data)
            // The whole answer is cached as channel_params. wx decides both the appointed launch
            // and whether the WeChat button is visible.
            val wx = data.channel_details.wx
            if (mode == MODE_APPOINTED) {
                // Appointed mode prefers WeChat. Otherwise it puts the card list on the back
                // stack, so Back returns to the empty container.
                if (wx != null) launchWx(wx) else show(CardListFragment(), true)
            } else {
                findViewById<Button>(R.id.btn_wx).apply {
                    isVisible = wx != null
                    // The listener is set even while the button is hidden, but wx is non-null
                    // whenever the button is visible.
                    setOnClickListener { launchWx(wx!!) }
                }
                findViewById<Button>(R.id.btn_card).apply {
                    isVisible = data.channel_details.quick_pay != null
                    // The card list goes on the back stack, so Back or cancel pops it and keeps
                    // the cashier open.
                    setOnClickListener { show(CardListFragment(), true) }
                }
            }
        }
    }

    private fun <T> request(path: String, order: JsonObject, clazz: Class<T>, onData: (T) -> Unit) {
        // The whole order object becomes the JSON body, so every order field, sign included, is
        // posted to /sdk/ plus the path.
        RequestPlugin.getInstance().doRequest(this, TFHttpUtil.mainUrl + TFHttpUtil.subUrl + "/sdk/" + path,
            order.asMap(), TFHttpUtil.httpCommHeader,
            object : RequestModelCallBack<T>(this) {
                override fun onSuccess(data: T) = onData(data)

                override fun onFailure(response: String) {
                    super.onFailure(response)
                    // Any failure ends the payment with fail and the server's text, for example
                    // sign error, and this also closes the cashier.
                    PayResultUtils.report("fail", response)
                }
            }, clazz)
    }

    /** Launches the mini program that [wx] names, then waits for the result. */
    private fun launchWx(wx: Wx) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = wx.wx_lite_user_name
        req.path = wx.wx_lite_path
        // wx_lite_env is read as the mini program type. A missing or non-numeric value falls back
        // to the release type.
        req.miniprogramType = wx.wx_lite_env?.toIntOrNull() ?: WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        // If sendReq returns false, the payment fails at once; otherwise LoadingFragment waits for
        // the result.
        if (WXAPIFactory.createWXAPI(this, TFPayFactory.getInstance().appId, false).sendReq(req)) {
            show(LoadingFragment())
        } else {
            PayResultUtils.report("fail", getString(R.string.sdk_pay_wx_refused))
        }
    }

    private fun show(fragment: Fragment, backStack: Boolean = false) {
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment)
        if (backStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver)
        super.onDestroy()
    }

    companion object {
        const val EXTRA_JSON = "json"
        const val EXTRA_MODE = "mode"
        /**
         * MODE_PAY is also the mode used when the intent carries none.
         */
        const val MODE_PAY = 0
        const val MODE_APPOINTED = 1
        const val MODE_QR_CODE = 2
    }
}
