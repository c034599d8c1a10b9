/*
 * Starts a payment for the "channel" extra through PayController, and closes once the user returns
 * to it.
 */
package com.calvotro.app

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dalrelor.util.HYLLog

class PayActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra becomes "", which callTFPay reports as an error.
        val data=   intent.getStringExtra("channel") ?: ""
        HYLLog.d("onReceiver data:$data")
        gotoPay(data)
    }


    /**
     * 唤醒支付
     */
    private fun gotoPay(channel:String) {
        PayController(this).callTFPay(channel,this)
    }

    override fun onRestart() {
        super.onRestart()
        // Returning after being stopped ends the screen.
        finish()
    }
}
