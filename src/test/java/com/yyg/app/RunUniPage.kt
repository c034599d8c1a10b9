/*
 * Plays the uni-app payment page once and prints what came back. The appointed-channel order's
 * JSON goes to callPay, the pay activity starts from the intent that call launched, and the order
 * is settled with its transaction_id and state 1 before the page's answer is printed. A package
 * written to the cache then goes to callDownloadSuccrss, and its copy under the uni-app's run path
 * is printed with the next started intent.
 */
package com.yyg.app

import com.blankj.utilcode.util.GsonUtils
import com.calvotro.app.HYLActivity
import com.jalbenex.pay.api.bean.SignBean
import com.jalbenex.pay.ui.activity.TFPayActivity

import io.dcloud.feature.sdk.DCUniMPSDK

import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File

/** The README's uni-app example (not a test): plays the uni-app page that calls payModule, and no more. */
class RunUniPage : AppTest() {
    @Test
    fun page() {
        val channel = fetch(R.id.btn_fetch_data_appointed)
        val module = uniPage()
        var received: Any? = null
        val pay = callPay(module, channel) { received = it }
        start(TFPayActivity::class.java, shadowOf(pay).nextStartedActivity)
        settle(GsonUtils.fromJson(channel, SignBean::class.java).transaction_id, 1)
        println("callPay answered the page: " + await { received })

        val wgt = File(hyl.cacheDir, "update.wgt").apply { writeText("a downloaded uni-app package") }
        module.callDownloadSuccrss(wgt.path) {}
        val relaunch = await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        val released = File(DCUniMPSDK.getInstance().getAppRunPath(HYLActivity.UNI_APP_ID), wgt.name)
        println("released: $released (\"${released.readText()}\"), relaunched: $relaunch")
    }
}
