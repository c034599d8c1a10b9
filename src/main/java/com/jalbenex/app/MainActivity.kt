/*
 * A hand-driven test screen for a payment SDK. Buttons switch between a payment panel and a
 * web-page panel. Other buttons fetch signed test data from the backend, then open checkout,
 * appointed checkout or QR-code flows with it. The fetch methods post form fields to the server
 * chosen by PayNetworkConfig.currentEnv and store the parsed response as JSON in mTestData, which
 * the open methods pass on unchanged. A fetch must therefore succeed before any open call, and
 * each later fetch overwrites the earlier result.
 */
package com.jalbenex.app

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.jalbenex.pay.api.bean.PayChannelBean
import com.jalbenex.pay.api.bean.SignBean
import com.jalbenex.pay.api.contract.TFPayCallback
import com.jalbenex.pay.api.imp.TFPayFactory
import com.jalbenex.pay.config.PayNetworkConfig
import com.jalbenex.pay.network.RequestPlugin
import com.jalbenex.pay.network.callback.RequestModelCallBack
import com.jalbenex.pay.utils.TFHttpUtil
import com.jalbenex.pay.utils.TFPayUtil
import com.google.gson.JsonParser
import com.calvotro.app.HYLActivity
import com.yyg.app.R
import org.json.JSONObject

class MainActivity : AppCompatActivity() {
    /**
     * Holds the last successful fetch response, re-serialized to JSON. It is empty until a fetch
     * succeeds, and every open method checks it with TextUtils.isEmpty before calling the SDK.
     * Only one result is kept, so fetching code data after checkout data replaces the checkout
     * data.
     */
    private var mTestData = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        requestPermissions(arrayOf(Manifest.permission.INSTALL_PACKAGES), 0)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tf_activity_test)
        // Sets index 1 on every creation, so the screen starts on 测试4443 even if the dialog picked
        // another environment earlier.
        PayNetworkConfig.currentEnv = 1
        updateTitle(PayNetworkConfig.currentEnv)
        // Prefills the editable channel-details field so both checkout fetches have parseable JSON
        // to send by default.
        findViewById<EditText>(R.id.et_channel_details).setText(MOCK_CHANNEL_DETAILS)
        initView()
    }


    private fun initView() {
        // Showing one panel and hiding the other keeps a single button group visible; this button
        // also asks the SDK for its version.
        findViewById<Button>(R.id.btn_debug_pay).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_group_pay).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.ll_group_web).setVisibility(View.GONE)
            TFPayUtil.getPaySdkVersion(this)
        }
        findViewById<Button>(R.id.btn_open_web).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_group_pay).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.ll_group_web).setVisibility(View.VISIBLE)
        }
        findViewById<Button>(R.id.btn_fetch_data).setOnClickListener {
            fetchData()
        }
        findViewById<Button>(R.id.btn_open_counter).setOnClickListener {
            openCheckOutCounter()
        }
        findViewById<Button>(R.id.btn_fetch_data_appointed).setOnClickListener {
            fetchAppointedData()
        }
        findViewById<Button>(R.id.btn_open_counter_appointed).setOnClickListener {
            openAppointedCheckOutCounter()
        }
        findViewById<Button>(R.id.btn_fetch_code_data).setOnClickListener {
            fetchCodeData()
        }
        findViewById<Button>(R.id.btn_open_code_data).setOnClickListener {
            openUnionCode()
        }
        findViewById<Button>(R.id.btn_open_page).setOnClickListener {
            openWebPage()
        }
        findViewById<Button>(R.id.btn_config).setOnClickListener {
            initDialog()
        }
        findViewById<Button>(R.id.tvGotoPay).setOnClickListener {
            startActivity(Intent(this,HYLActivity::class.java))
        }
    }

    /**
     * 请求收银台 demo
     */
    private fun fetchData() {
        // Parses the text field as JSON before sending. If parsing throws, getOrElse toasts the
        // exception message, and the non-local return leaves fetchData without making the request.
        // The parsed value is sent as param_ext with a fixed total_fee of 0.01.
        RequestPlugin.getInstance()
            .doRequest(
                this,
                TFHttpUtil.mainUrl + "tianfupay/sdk/testDate",
                mapOf("total_fee" to "0.01", "param_ext" to runCatching { JsonParser.parseString(findViewById<EditText>(R.id.et_channel_details).text.toString()) }
                    .getOrElse { ToastUtils.showShort(it.message); return }),
                TFHttpUtil.httpCommHeader,
                object : RequestModelCallBack<SignBean>(this) {
                    override fun onSuccess(data: SignBean) {
                        // Storing the bean as a JSON string lets openCheckOutCounter hand plain
                        // text to the SDK.
                        mTestData = GsonUtils.toJson(data)
                        ToastUtils.showShort(mTestData)
                    }

                    override fun onFailure(response: String) {
                        // Runs the base callback's failure handling before toasting the raw
                        // response.
                        super.onFailure(response)
                        ToastUtils.showShort(response)
                    }
                },
                SignBean::class.java
            )
    }

    /**
     * Makes the same request as fetchData, with three differences: total_fee is 0.02, the parsed
     * field is sent as channel_details, and the response is read as PayChannelBean. The URL, field
     * text and result are logged under the tag kelper.
     */
    private fun fetchAppointedData() {
        Log.d("kelper","url:"+TFHttpUtil.mainUrl + "tianfupay/sdk/testDate")
        Log.d("kelper","channel_details:"+findViewById<EditText>(R.id.et_channel_details).text)
        RequestPlugin.getInstance()
            .doRequest(
                this,
                TFHttpUtil.mainUrl + "tianfupay/sdk/testDate",
                mapOf("total_fee" to "0.02", "channel_details" to runCatching { JsonParser.parseString(findViewById<EditText>(R.id.et_channel_details).text.toString()) }
                    .getOrElse { ToastUtils.showShort(it.message); return }),
                TFHttpUtil.httpCommHeader,
                object : RequestModelCallBack<PayChannelBean>(this) {
                    override fun onSuccess(data: PayChannelBean) {
                        mTestData = GsonUtils.toJson(data)
                        ToastUtils.showShort(mTestData)
                        Log.d("kelper","result:" + mTestData)
                    }

                    override fun onFailure(response: String) {
                        super.onFailure(response)
                        ToastUtils.showShort(response)
                    }
                },
                PayChannelBean::class.java
            )
    }

    private fun openCheckOutCounter() {
        if (TextUtils.isEmpty(mTestData)) {
            ToastUtils.showShort("Get the test data first")
            return
        }
        // Reads the result code and message from the returned Intent's extras under retCode and
        // retMsg; a missing extra shows up as null in the toast.
        TFPayFactory.getInstance().pay(this, mTestData, object : TFPayCallback() {
            override fun onPayResult(data: Intent) {
                ToastUtils.showShort("code : " + data.extras?.getString("retCode") + ", msg : " + data.extras?.getString("retMsg"))
            }
        })
    }

    private fun openAppointedCheckOutCounter() {
        if (TextUtils.isEmpty(mTestData)) {
            ToastUtils.showShort("Get the test data first")
            return
        }
        // Passes whatever mTestData currently holds to payAppointed. The guard above checks only
        // that some fetch succeeded, not which one.
        TFPayFactory.getInstance().payAppointed(this, mTestData, object : TFPayCallback() {
            override fun onPayResult(data: Intent) {
                ToastUtils.showShort("code : " + data.extras?.getString("retCode") + ", msg : " + data.extras?.getString("retMsg"))
            }
        })
    }

    /**
     * 获取银联数据
     */
    private fun fetchCodeData() {
        // Unlike the checkout fetches, nothing is parsed here. partner and outmemberno go straight
        // from the text fields to the QR-code test endpoint, even when they are empty.
        RequestPlugin.getInstance()
            .doRequest(
                this,
                TFHttpUtil.mainUrl + "tianfupay/sdk/testQrCodeData",
                mapOf(
                    "partner" to findViewById<EditText>(R.id.et_partner).text.toString(),
                    "outmemberno" to findViewById<EditText>(R.id.et_out_member_id).text.toString()
                ),
                TFHttpUtil.httpCommHeader,
                object : RequestModelCallBack<SignBean>(this) {
                    override fun onSuccess(data: SignBean) {
                        mTestData = GsonUtils.toJson(data)
                        ToastUtils.showShort(mTestData)
                    }

                    override fun onFailure(response: String) {
                        super.onFailure(response)
                        ToastUtils.showShort(response)
                    }
                },
                SignBean::class.java
            )
    }

    /**
     * 银联码
     */
    private fun openUnionCode() {
        if (TextUtils.isEmpty(mTestData)) {
            ToastUtils.showShort("Get the test data first")
            return
        }
        // Opens the QR-code flow with the stored string and reports retCode and retMsg the same
        // way as the checkout flows.
        TFPayFactory.getInstance().openQrCode(this, mTestData, object : TFPayCallback() {
            override fun onPayResult(data: Intent) {
                ToastUtils.showShort("code : " + data.extras?.getString("retCode") + ", msg : " + data.extras?.getString("retMsg"))
            }
        })
    }

    private fun openWebPage() {
        // Builds the page request locally from six text fields without contacting the backend.
        // Every value is a string, possibly empty.
        val jsonObject = JSONObject(
            mapOf(
                "partner" to findViewById<EditText>(R.id.et_partner).text.toString(),
                "outmemberno" to findViewById<EditText>(R.id.et_out_member_id).text.toString(),
                "sign_type" to findViewById<EditText>(R.id.et_sign_type).text.toString(),
                "sign" to findViewById<EditText>(R.id.et_sign).text.toString(),
                "page_type" to findViewById<EditText>(R.id.et_page_type).text.toString(),
                "account_type" to findViewById<EditText>(R.id.et_account_type).text.toString()
            )
        )
        // Hands the JSON text to openPage with no result callback, so nothing is reported back to
        // this screen.
        TFPayFactory.getInstance().openPage(this, jsonObject.toString())
    }

    private fun initDialog() {
        // Item positions 0 to 4 become the environment index directly, so the array order must
        // match the branches in updateTitle. For example, picking 灰度 at position 4 sets currentEnv
        // to 4 and the title to 灰度.
        val builder = AlertDialog.Builder(this)
        builder.setItems(
            arrayOf("生产", "测试4443", "测试9943", "测试8943", "灰度")
        ) { _, which ->
            PayNetworkConfig.currentEnv = which
            updateTitle(which)
        }
        builder.create().show()
    }

    // Environment index: 0 生产, 1 测试4443, 2 测试9943, 3 测试8943, 4 灰度
    private fun updateTitle(which: Int) {
        // Values outside 0 to 4 match no branch and leave the current title unchanged.
        when (which) {
            0 -> title = "生产"
            1 -> title = "测试4443"
            2 -> title = "测试9943"
            3 -> title = "测试8943"
            4 -> title = "灰度"
        }
    }

    companion object {
        /**
         * The default channel-details body is a JSON object with an order_from string, a wx
         * object, and wallet and coin_purse arrays of amount and vaccType entries.
         */
        const val MOCK_CHANNEL_DETAILS =
            "{\"order_from\":\"sdk2\",\"wx\":{\"amount\":\"0.01\",\"sub_appid\":\"YOUR_WX_SUB_APPID\"},\"wallet\":[{\"amount\":\"1\",\"vaccType\":\"101\"},{\"amount\":\"0.5\",\"vaccType\":\"105\"}],\"coin_purse\":[{\"amount\":\"2\",\"vaccType\":\"104\"},{\"amount\":\"0.1\",\"vaccType\":\"102\"}]}"
    }
}
