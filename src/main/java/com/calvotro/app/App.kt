/*
 * Runs once at process start: it registers UniappModule with Weex under "payModule", stores the
 * application as FileUtil's context, then initializes the uni mini-program SDK with a capsule menu
 * and logs the finish code.
 */
package com.calvotro.app

import android.app.Application

import com.dalrelor.util.FileUtil
import com.dalrelor.util.HYLLog
import com.taobao.weex.WXSDKEngine
import com.taobao.weex.common.WXException

import io.dcloud.feature.sdk.DCSDKInitConfig
import io.dcloud.feature.sdk.DCUniMPSDK
import io.dcloud.feature.sdk.MenuActionSheetItem

import java.util.ArrayList

class App : Application() {
    override fun onCreate() {
        super.onCreate()

        try {
            // A registration failure is only printed, so startup goes on without the module.
            WXSDKEngine.registerModule("payModule", UniappModule::class.java,true)
        } catch (e:WXException) {
           e.printStackTrace()
        }

        // Must be set before initialize, which takes FileUtil.mContext as its context.
        FileUtil.mContext= this
        // Empty, so no custom action-sheet items are passed.
        val menuActionSheetItems: List<MenuActionSheetItem> = ArrayList()

        val builder =
            DCSDKInitConfig.Builder()
                .setCapsule(true)
                .setMenuDefFontSize("16px")
                .setMenuDefFontColor("#2496f3")
                .setMenuDefFontWeight("normal")
                .setMenuActionSheetItems(menuActionSheetItems)
                .build()

        DCUniMPSDK.getInstance().initialize(
            FileUtil.mContext,
            builder
        ) { code -> HYLLog.d("onInitFinished----$code") }
    }


}
