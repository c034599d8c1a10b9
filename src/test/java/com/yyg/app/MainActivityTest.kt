/*
 * Checks the demo screen on its own. Startup registers payModule and the capsule config, and the
 * environment dialog switches both title and host. The fetch buttons bring back signed orders from
 * the local server, shown as toast text, and the open buttons refuse until an order exists.
 */
package com.yyg.app

import android.app.AlertDialog
import android.view.View
import android.widget.EditText

import com.blankj.utilcode.util.GsonUtils
import com.calvotro.app.UniappModule
import com.jalbenex.app.MainActivity
import com.jalbenex.pay.api.bean.PayChannelBean
import com.jalbenex.pay.api.bean.SignBean
import com.jalbenex.pay.utils.TFHttpUtil
import com.taobao.weex.WXSDKEngine

import io.dcloud.feature.sdk.DCUniMPSDK

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : AppTest() {
    @Test
    fun startRegistersTheModuleAndOpensTheDemo() {
        val main = start(MainActivity::class.java)
        // createModule yields a UniappModule only if startup registered payModule with the Weex
        // engine.
        assertTrue(WXSDKEngine.createModule("payModule", main) is UniappModule)
        assertTrue(DCUniMPSDK.getInstance().config!!.capsule)
        assertEquals("测试4443", main.title)
        assertEquals(MainActivity.MOCK_CHANNEL_DETAILS, main.findViewById<EditText>(R.id.et_channel_details).text.toString())
    }

    @Test
    fun environmentDialogSetsTitleAndHost() {
        val main = start(MainActivity::class.java)
        click(main, R.id.btn_config)
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // There are five entries, one for each environment index from 0 to 4.
        assertEquals(5, dialog.listView.count)
        // Position 2 is the third entry, and clicking it sets both the title and
        // TFHttpUtil.mainUrl.
        dialog.listView.performItemClick(null, 2, 2)
        assertEquals("测试9943", main.title)
        assertEquals("https://tfpay.etest.tf.cn:9943/", TFHttpUtil.mainUrl)
        click(main, R.id.btn_debug_pay)
        // A fetch after the switch must still parse as a SignBean that carries a sign.
        assertNotNull(GsonUtils.fromJson(toastAfter { click(main, R.id.btn_fetch_data) }, SignBean::class.java).sign)
    }

    @Test
    fun debugPayAndOpenWebSwapTheGroups() {
        val main = start(MainActivity::class.java)
        assertEquals("TFPaySDK 1.0", toastAfter { click(main, R.id.btn_debug_pay) })
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_group_pay).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_group_web).visibility)
        click(main, R.id.btn_open_web)
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_group_pay).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_group_web).visibility)
    }

    @Test
    fun fetchDataGivesANewSignedOrderEachTime() {
        val first = GsonUtils.fromJson(fetch(R.id.btn_fetch_data), SignBean::class.java)
        // This reuses the main that fetch set, so both orders come from the same screen.
        val second = GsonUtils.fromJson(toastAfter { click(main, R.id.btn_fetch_data) }, SignBean::class.java)
        assertEquals("800001", first.partnerno)
        assertEquals(32, first.sign.length)
        assertNotEquals(first.transaction_id, second.transaction_id)
        // Only the names of the common headers are checked, tk among them.
        assertTrue(TFHttpUtil.httpCommHeader.keys.containsAll(listOf("sdkversion", "system", "systemver", "user-agent", "tk")))
    }

    @Test
    fun fetchAppointedDataEchoesTheChannels() {
        val bean = GsonUtils.fromJson(fetch(R.id.btn_fetch_data_appointed), PayChannelBean::class.java)
        // The server echoes back the demo's channel details, so the wx amount returns as 0.01.
        assertEquals("0.01", bean.channel_details!!.getAsJsonObject("wx").get("amount").asString)
    }

    @Test
    fun fetchCodeDataNeedsAPartner() {
        val main = start(MainActivity::class.java)
        main.findViewById<EditText>(R.id.et_out_member_id).setText("42")
        // With only the member id filled in, the fetch is refused with this toast and no order is
        // made.
        assertEquals("partner and outmemberno are required", toastAfter { click(main, R.id.btn_fetch_code_data) })
        main.findViewById<EditText>(R.id.et_partner).setText("900002")
        // Once a partner is set, the order comes back carrying that partner.
        assertEquals("900002", GsonUtils.fromJson(toastAfter { click(main, R.id.btn_fetch_code_data) }, SignBean::class.java).partnerno)
    }

    @Test
    fun openButtonsNeedFetchedData() {
        val main = start(MainActivity::class.java)
        for (id in listOf(R.id.btn_open_counter, R.id.btn_open_counter_appointed, R.id.btn_open_code_data)) {
            // All three open buttons show the same refusal while no order has been fetched.
            assertEquals("Get the test data first", toastAfter { click(main, id) })
        }
    }
}
