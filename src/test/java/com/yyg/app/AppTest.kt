/*
 * Shared Robolectric base for the app tests. Its helpers start activities from intents the code
 * under test started, click views and read the latest toast. await drives the main looper in step
 * with real time, because network answers arrive from worker threads. settle posts the channel
 * notice that settles an order, and the class setup waits for the local server's port before any
 * test runs.
 */
package com.yyg.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.calvotro.app.HYLActivity
import com.calvotro.app.PayActivity
import com.calvotro.app.UniappModule
import com.jalbenex.app.MainActivity
import com.taobao.weex.WXSDKEngine

import io.dcloud.feature.uniapp.bridge.UniJSCallback

import org.json.JSONObject
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL
import java.time.Duration

/** Runs the app under Robolectric against the stub payment server that Maven starts. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * fetch or a test sets main directly; uniPage sets hyl, and callPay needs it.
     */
    lateinit var main: MainActivity
    lateinit var hyl: HYLActivity

    /** Starts the demo and clicks one of its fetch buttons; gives the toast that shows what came back. */
    fun fetch(button: Int): String {
        main = start(MainActivity::class.java)
        return toastAfter { click(main, button) }
    }

    /** Go to pay, then the payModule that the Weex engine binds to the uni-app's page. */
    fun uniPage(): UniappModule {
        click(main, R.id.tvGotoPay)
        // The intent that the pay button started is replayed into a real HYLActivity.
        hyl = start(HYLActivity::class.java, shadowOf(main).nextStartedActivity)
        return WXSDKEngine.createModule("payModule", hyl) as UniappModule
    }

    /** The page calls callPay; gives the PayActivity that it starts. */
    fun callPay(module: UniappModule, channel: String, received: UniJSCallback): PayActivity {
        // Clearing first ensures the next started activity read below is the one callPay launched,
        // not an older one.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        module.callPay(JSONObject(mapOf("fee" to "0.01", "channel" to channel)).toString(), received)
        return start(PayActivity::class.java, shadowOf(hyl).nextStartedActivity)
    }

    fun <T : Activity> start(activity: Class<T>, intent: android.content.Intent? = null): T =
        Robolectric.buildActivity(activity, intent).setup().get()

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
    }

    /** Runs the main looper, its clock in step with real time, until [value] gives something: answers come from worker threads. */
    fun <T> await(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < deadline) {
            // idleFor advances the looper's clock by 20 ms and runs whatever is due. The real
            // sleep then gives worker threads time, so timed posts and network answers move
            // forward together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            value()?.let { return it }
            Thread.sleep(20)
        }
        fail("nothing came in time")
        // fail always throws; this throw only lets the function type-check as returning T.
        throw AssertionError()
    }

    /**
     * Reads the latest toast's standard message view. It is null if no toast has shown since the
     * last reset.
     */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Waits for the next toast after [action]. */
    fun toastAfter(action: () -> Unit): String {
        // The reset comes first so that an older toast cannot satisfy the wait.
        ShadowToast.reset()
        action()
        return await { toast() }
    }

    /** Plays the payer: the payment channel's notice that settles the order (1 paid, 2 failed). */
    fun settle(transactionId: String, state: Int): Int {
        val connection = URL("https://e.etest.tf.cn:4443/epaygate/sdk/notify").openConnection() as HttpURLConnection
        connection.doOutput = true
        // The JSON is built by hand; for example, id abc with state 1 gives
        // {"transaction_id":"abc","trade_state":1}. The response code is returned, not checked.
        connection.outputStream.use { it.write("{\"transaction_id\":\"$transactionId\",\"trade_state\":$state}".toByteArray()) }
        return connection.responseCode
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun awaitServer() {
            // This tries up to 300 times, 100 ms apart, which is about 30 seconds, and returns at
            // the first successful connection.
            repeat(300) {
                try {
                    Socket("127.0.0.1", 8943).close()
                    return
                } catch (e: Exception) {
                    Thread.sleep(100)
                }
            }
        }
    }
}
