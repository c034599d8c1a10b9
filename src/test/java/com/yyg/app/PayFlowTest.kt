/*
 * Drives whole payments through the demo and the SDK. Each flow fetches an order from the local
 * server and starts TFPayActivity from the intent the demo produced. It then waits for the
 * fragment or view that the mode should show, settles the order through the notify endpoint, and
 * reads the result toast the demo shows for the callback. Other tests cover refused WeChat
 * requests, a wrong sign, union pay codes that time out, network drops while waiting, the browser
 * page, WeChat entry answers and the SDK's small public helpers.
 */
package com.yyg.app

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Parcel
import android.os.Parcelable
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.blankj.utilcode.util.GsonUtils
import com.jalbenex.app.MainActivity
import com.jalbenex.pay.api.bean.SignBean
import com.jalbenex.pay.api.contract.TFPayCallback
import com.jalbenex.pay.api.imp.TFPayFactory
import com.jalbenex.pay.network.RequestPlugin
import com.jalbenex.pay.network.callback.RequestModelCallBack
import com.jalbenex.pay.presenter.entity.CardInfo
import com.jalbenex.pay.presenter.entity.QuickPay
import com.jalbenex.pay.presenter.entity.TFQueryPayResultBackBean
import com.jalbenex.pay.presenter.entity.Wallet
import com.jalbenex.pay.presenter.entity.WalletX
import com.jalbenex.pay.presenter.entity.Wx
import com.jalbenex.pay.ui.activity.TFPayActivity
import com.jalbenex.pay.ui.fragment.CardListFragment
import com.jalbenex.pay.ui.fragment.LoadingExtFragment
import com.jalbenex.pay.ui.fragment.LoadingFragment
import com.jalbenex.pay.utils.TFHttpUtil
import com.jalbenex.pay.utils.alipay.AlipayUtils
import com.jalbenex.pay.wxapi.WXEntryActivity
import com.jalbenex.pay.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayResp

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

import java.time.Duration

class PayFlowTest : AppTest() {
    /**
     * This also sets main, through fetch.
     */
    private fun fetchOrder(button: Int) = GsonUtils.fromJson(fetch(button), SignBean::class.java)

    /** Clicks an open button of the demo and starts the cashier that it asks for. */
    private fun openCashier(button: Int): TFPayActivity {
        click(main, button)
        // The cashier is started by hand from the click's intent, because Robolectric records
        // started activities without launching them.
        return start(TFPayActivity::class.java, shadowOf(main).nextStartedActivity)
    }

    /**
     * Returns null when the container holds no fragment, for example after the card list is
     * popped.
     */
    private fun TFPayActivity.shown(): Fragment? = supportFragmentManager.findFragmentById(R.id.fl_container)

    /**
     * Waits for the demo's result toast, which is recognised by its leading code.
     */
    private fun payResult() = await { toast()?.takeIf { it.startsWith("code") } }

    @Test
    fun openCounterOffersBankCardAndWeChat() {
        val order = fetchOrder(R.id.btn_fetch_data)
        val cashier = openCashier(R.id.btn_open_counter)
        // Waits until the channel answer makes the WeChat button visible.
        await { cashier.findViewById<TextView>(R.id.btn_wx).takeIf { it.isShown } }
        click(cashier, R.id.btn_card)
        val cards = await { cashier.shown() as? CardListFragment }
        assertEquals(2, cards.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        // The card list caches an add-card link under KEY_ADD_CARD whose query includes
        // page_type=add_card.
        assertTrue(CacheMemoryStaticUtils.get<String>("KEY_ADD_CARD").contains("page_type=add_card"))
        // Cancel pops the card list off the back stack and leaves the container empty.
        click(cashier, R.id.btn_cancel)
        await { cashier.takeIf { it.shown() == null } }
        click(cashier, R.id.btn_wx)
        await { cashier.shown() as? LoadingFragment }
        // State 1 makes the waiting fragment's query see paid. PayResultUtils reports that as
        // success and then closes the cashier.
        settle(order.transaction_id, 1)
        assertEquals("code : success, msg : 支付成功", payResult())
        assertTrue(cashier.isFinishing)
    }

    @Test
    fun refusedWeChatRequestFails() {
        main = start(MainActivity::class.java)
        // An empty wx_lite_user_name makes sendReq return false here, so launchWx reports fail at
        // once.
        main.findViewById<EditText>(R.id.et_channel_details).setText("{\"wx\":{\"amount\":\"0.01\",\"wx_lite_user_name\":\"\"}}")
        toastAfter { click(main, R.id.btn_fetch_data) }
        val cashier = openCashier(R.id.btn_open_counter)
        await { cashier.findViewById<TextView>(R.id.btn_wx).takeIf { it.isShown } }
        click(cashier, R.id.btn_wx)
        assertEquals("code : fail, msg : 微信未能打开支付", payResult())
        assertTrue(cashier.isFinishing)
    }

    @Test
    fun appointedCounterLaunchesTheChannelAtOnce() {
        fetchOrder(R.id.btn_fetch_data_appointed)
        val cashier = openCashier(R.id.btn_open_counter_appointed)
        // In appointed mode with wx present, the cashier goes straight to LoadingFragment and
        // shows no channel buttons.
        await { cashier.shown() as? LoadingFragment }
        assertFalse(cashier.findViewById<TextView>(R.id.btn_card).isShown)
    }

    @Test
    fun wrongSignIsRefused() {
        val order = fetchOrder(R.id.btn_fetch_data_appointed)
        // Thirty-two zeros keep the sign's length but not its value, so the server refuses the
        // order.
        order.sign = "0".repeat(32)
        var result: Intent? = null
        // The SDK is called directly with its own callback, so the raw retCode and retMsg can be
        // read.
        TFPayFactory.getInstance().payAppointed(main, GsonUtils.toJson(order), object : TFPayCallback() {
            override fun onPayResult(data: Intent) {
                result = data
            }
        })
        start(TFPayActivity::class.java, shadowOf(main).nextStartedActivity)
        // The server's failure text reaches the callback through the request's onFailure.
        assertEquals("sign error", await { result }.getStringExtra("retMsg"))
        assertEquals("fail", result!!.getStringExtra("retCode"))
    }

    @Test
    fun unionCodeWaitsForPaymentOrGivesUp() {
        main = start(MainActivity::class.java)
        main.findViewById<EditText>(R.id.et_partner).setText("900002")
        main.findViewById<EditText>(R.id.et_out_member_id).setText("42")
        val order = GsonUtils.fromJson(toastAfter { click(main, R.id.btn_fetch_code_data) }, SignBean::class.java)
        var cashier = openCashier(R.id.btn_open_code_data)
        val code = await { cashier.findViewById<TextView>(R.id.tv_info).text.takeIf { it.isNotEmpty() } }
        assertTrue(code.matches(Regex("62\\d{17}")))
        val waiting = await { cashier.shown() as? LoadingExtFragment }
        settle(order.transaction_id, 1)
        assertEquals("code : success, msg : 支付成功", payResult())
        assertTrue(cashier.isFinishing)
        org.robolectric.shadows.ShadowToast.reset()
        // A result handed to the old fragment after the cashier has closed must not show a second
        // toast.
        waiting.onPayResult(TFQueryPayResultBackBean(1))
        assertNull(toast())

        toastAfter { click(main, R.id.btn_fetch_code_data) }
        cashier = openCashier(R.id.btn_open_code_data)
        await { cashier.shown() as? LoadingExtFragment }
        org.robolectric.shadows.ShadowToast.reset()
        // Five idle seconds without a settlement make the waiting fragment give up and report
        // unknown.
        shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(5))
        assertEquals("code : unknown, msg : 支付结果未知", payResult())
    }

    @Test
    fun waitingOutlastsNetworkErrorsAndReportsOnce() {
        val order = fetchOrder(R.id.btn_fetch_data_appointed)
        val cashier = openCashier(R.id.btn_open_counter_appointed)
        await { cashier.shown() as? LoadingFragment }
        val network = shadowOf(main.getSystemService(ConnectivityManager::class.java))
        val online = main.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // Going offline for a second makes the result queries fail, and the wait must survive
        // that.
        network.setActiveNetworkInfo(null)
        shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(1))
        network.setActiveNetworkInfo(online)
        settle(order.transaction_id, 2)
        assertEquals("code : fail, msg : 支付失败", payResult())
        org.robolectric.shadows.ShadowToast.reset()
        // Five more seconds must bring no second report.
        shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(5))
        assertNull(toast())
    }

    @Test
    fun openPageCarriesEachField() {
        main = start(MainActivity::class.java)
        main.findViewById<EditText>(R.id.et_partner).setText("900002")
        main.findViewById<EditText>(R.id.et_sign).setText("abc")
        click(main, R.id.btn_open_page)
        val page = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // Each field the demo sends appears as a query parameter; unset fields are present but
        // empty.
        assertEquals("900002", page.data!!.getQueryParameter("partner"))
        for (field in listOf("outmemberno", "sign_type", "page_type", "account_type")) {
            assertEquals("", page.data!!.getQueryParameter(field))
        }
        // Loads the page from the server to check that it echoes the fields back as paragraphs.
        val html = java.net.URL(page.dataString).readText()
        assertTrue(html.contains("<p>partner: 900002</p>") && html.contains("<p>sign: abc</p>"))
    }

    @Test
    fun weChatAnswersReachTheCallbackAndCloseTheCashier() {
        val order = fetchOrder(R.id.btn_fetch_data)
        val cashier = openCashier(R.id.btn_open_counter)
        val pay = start(WXPayEntryActivity::class.java)
        val miniProgram = start(WXEntryActivity::class.java)
        // Maps each WeChat error code to the expected retCode and retMsg. The mini program answer
        // carries the same code as text in extMsg.
        val answers = mapOf(0 to "success: 微信支付成功", -3 to "fail: 微信支付失败", -2 to "cancel: 微信支付已取消", -1 to "unknown: 微信支付失败")
        for ((code, expected) in answers) {
            assertEquals(expected, resultOf { pay.onResp(PayResp().apply { errCode = code }) })
            assertEquals(expected, resultOf { miniProgram.onResp(WXLaunchMiniProgram.Resp().apply { extMsg = "$code" }) })
        }
        // A mini program answer without extMsg counts as fail.
        assertEquals("fail: 微信支付失败", resultOf { miniProgram.onResp(WXLaunchMiniProgram.Resp()) })
        // Every answer also sends the exit broadcast, so the cashier ends up finishing.
        await { cashier.takeIf { it.isFinishing } }
    }

    private fun resultOf(answer: () -> Unit): String {
        var result = ""
        // pay with empty JSON only stores this callback in TFPayFactory; the cashier intent it
        // starts is never launched here.
        TFPayFactory.getInstance().pay(main, "{}", object : TFPayCallback() {
            override fun onPayResult(data: Intent) {
                result = data.getStringExtra("retCode") + ": " + data.getStringExtra("retMsg")
            }
        })
        answer()
        // result is read right after answer, so this expects the callback to run inside it.
        return result
    }

    @Test
    fun publicCallsOfTheSdk() {
        main = start(MainActivity::class.java)
        AlipayUtils.startApplets(main, "2021", "id=1&x=2")
        // The transaction id is URL-encoded inside the page parameter, so id=1&x=2 becomes
        // id%3D1%26x%3D2.
        assertEquals("alipays://platformapi/startapp?appId=2021&page=pages/pay/index?transactionId=id%3D1%26x%3D2",
            shadowOf(main).nextStartedActivity.dataString)

        val card = CardInfo("工商银行", "**** 1234", "借记卡")
        for (entity in listOf(QuickPay("https://add", "1.00", listOf(card, card), 7),
                Wallet(7, "钱包", listOf(WalletX("1", "https://r", "a", "9", "101")), "1", "1.00"),
                Wx("0.01", 7, "sub", "lite", "wx1", "gh_1", "pages/pay", null))) {
            // Each entity is written to a parcel and read back. setDataPosition rewinds before
            // reading, and data class equality then checks every field.
            val parcel = Parcel.obtain()
            parcel.writeParcelable(entity, 0)
            parcel.setDataPosition(0)
            assertEquals(entity, parcel.readParcelable<Parcelable>(javaClass.classLoader))
        }

        // With no active network, doRequest fails synchronously, so failure is already set when
        // the assertion runs.
        shadowOf(main.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertFalse(TFHttpUtil.isNetworkConnected(main))
        var failure: String? = null
        RequestPlugin.getInstance().doRequest(main, TFHttpUtil.mainUrl, mapOf(), mapOf(),
            object : RequestModelCallBack<SignBean>(main) {
                override fun onSuccess(data: SignBean) {}

                override fun onFailure(response: String) {
                    failure = response
                }
            }, SignBean::class.java)
        assertEquals("网络未连接", failure)
    }
}
