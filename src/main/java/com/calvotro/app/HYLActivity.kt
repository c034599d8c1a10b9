/*
 * Hosts a uni-app mini program with a fixed id. onCreate registers a receiver for the upgrade
 * action and then opens the uni-app, and onDestroy unregisters that receiver. Each broadcast's
 * path extra is passed to the uni-app SDK, which releases the package into the run folder. Only a
 * successful release relaunches the app through FileUtil.
 */
package com.calvotro.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.dalrelor.util.FileUtil
import com.dalrelor.util.HYLLog

import io.dcloud.feature.sdk.DCUniMPSDK

/**
 * Opens the app's uni-app and, while it lives, releases each package that FileUtil.releaseUniPkg announces
 * into the uni-app's run folder, then restarts the app.
 */
class HYLActivity : AppCompatActivity() {

    private val upgradeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            DCUniMPSDK.getInstance().releaseWgtToRunPath(UNI_APP_ID, intent.getStringExtra("path")) { released ->
                HYLLog.d("releaseWgtToRunPath:$released")
                // A failed release only logs false and leaves the running uni-app as it is.
                if (released) {
                    FileUtil.relaunch()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // RECEIVER_NOT_EXPORTED means only this app can deliver the upgrade action.
        ContextCompat.registerReceiver(this, upgradeReceiver, IntentFilter("com.calvotro.app.upgrade"),
            ContextCompat.RECEIVER_NOT_EXPORTED)
        DCUniMPSDK.getInstance().openUniMP(this, UNI_APP_ID)
    }

    override fun onDestroy() {
        unregisterReceiver(upgradeReceiver)
        super.onDestroy()
    }

    companion object {
        const val UNI_APP_ID = "__UNI__TFPAY"
    }
}
