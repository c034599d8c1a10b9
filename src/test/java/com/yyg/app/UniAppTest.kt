/*
 * Checks the uni-app page's bridge into the app through the AppTest helpers. Opening the page must
 * record HYLActivity's uni-app id with the SDK. callPay must answer with a JSON code and result,
 * and finish the pay activity once the order is settled. callDownloadSuccrss must copy a real
 * package into the run folder and restart MainActivity as a cleared new task, and must do neither
 * for a missing file.
 */
package com.yyg.app

import android.content.Intent

import com.blankj.utilcode.util.GsonUtils
import com.calvotro.app.HYLActivity
import com.jalbenex.app.MainActivity
import com.jalbenex.pay.api.bean.SignBean
import com.jalbenex.pay.ui.activity.TFPayActivity

import io.dcloud.feature.sdk.DCUniMPSDK

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File

class UniAppTest : AppTest() {
    @Test
    fun goToPayOpensTheUniApp() {
        main = start(MainActivity::class.java)
        uniPage()
        assertEquals(HYLActivity.UNI_APP_ID, DCUniMPSDK.getInstance().openedApps.last())
    }

    @Test
    fun callPayAnswersThePageWithThePayResult() {
        val channel = fetch(R.id.btn_fetch_data_appointed)
        var received: Any? = null
        val pay = callPay(uniPage(), channel) { received = it }
        start(TFPayActivity::class.java, shadowOf(pay).nextStartedActivity)
        settle(GsonUtils.fromJson(channel, SignBean::class.java).transaction_id, 1)
        assertEquals("{\"code\":\"success\",\"result\":\"支付成功\"}", await { received })
        assertTrue(pay.isFinishing)
    }

    @Test
    fun callPayWithoutChannelFailsWithoutTheSdk() {
        main = start(MainActivity::class.java)
        val module = uniPage()
        // A first call with an empty channel gets a callback that nobody watches, so the
        // assertions below see only the second call's answers.
        module.callPay("{\"fee\":\"0.01\",\"channel\":\"\"}") {}
        val received = mutableListOf<Any?>()
        val pay = callPay(module, "") { received += it }
        assertEquals("{\"code\":\"-1\",\"result\":\"获取支付参数错误\"}", await { received.firstOrNull() })
        // No pay activity starts for the empty channel, and even after the looper is idled the
        // callback has fired just once.
        assertNull(shadowOf(pay).nextStartedActivity)
        shadowOf(pay.mainLooper).idle()
        assertEquals(1, received.size)
    }

    @Test
    fun callDownloadSuccessReleasesThePackageAndRelaunches() {
        main = start(MainActivity::class.java)
        val module = uniPage()
        val released = File(DCUniMPSDK.getInstance().getAppRunPath(HYLActivity.UNI_APP_ID), "update.wgt")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Forgets intents started earlier, so nextStartedActivity below sees only what
        // callDownloadSuccrss starts.
        app.clearNextStartedActivities()

        // A path with no file behind it: the release reports failure, so nothing is copied and no
        // activity starts.
        module.callDownloadSuccrss(File(hyl.cacheDir, "missing.wgt").path) {}
        await { true }
        assertFalse(released.exists())
        assertNull(app.nextStartedActivity)

        val wgt = File(hyl.cacheDir, "update.wgt").apply { writeText("package") }
        module.callDownloadSuccrss(wgt.path) {}
        val relaunch = await { app.nextStartedActivity }
        assertEquals("package", released.readText())
        assertEquals(MainActivity::class.java.name, relaunch.component!!.className)
        // Masking with these flags leaves any other flags out of the check, while both of these
        // must be set.
        val flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        assertEquals(flags, relaunch.flags and flags)
    }
}
