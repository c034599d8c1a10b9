// Stand-in for the uni-app runtime's SDK, the host program that runs uni-app pages (no registry serves it):
// just the members that the app calls, so that its code runs.
package io.dcloud.feature.sdk

import android.content.Context

import java.io.File

class DCUniMPSDK private constructor() {
    private lateinit var context: Context

    /** The config that initialize was given. */
    var config: DCSDKInitConfig? = null
        private set

    /** The uni-apps that were asked to open, in order. */
    val openedApps = ArrayList<String>()

    fun initialize(context: Context, config: DCSDKInitConfig, callback: IDCUniMPPreInitCallback) {
        this.context = context
        this.config = config
        callback.onInitFinished(true)
    }

    /**
     * Only records the id; the real SDK starts the uni-app's page.
     */
    fun openUniMP(context: Context, appId: String) {
        openedApps.add(appId)
    }

    /** Where [appId]'s released packages go. */
    fun getAppRunPath(appId: String) = File(context.filesDir, "unimp/$appId/www")

    /** Copies the package at [wgtPath] into [appId]'s run folder and answers whether that worked. */
    fun releaseWgtToRunPath(appId: String, wgtPath: String?, callback: (Boolean) -> Unit) {
        // The file is copied whole, where the real SDK unpacks the wgt package into the run
        // folder.
        val wgt = File(wgtPath ?: "")
        callback(wgt.isFile && runCatching { wgt.copyTo(File(getAppRunPath(appId), wgt.name), true) }.isSuccess)
    }

    companion object {
        private val instance = DCUniMPSDK()

        @JvmStatic
        fun getInstance() = instance
    }
}

fun interface IDCUniMPPreInitCallback {
    fun onInitFinished(isSuccess: Boolean)
}

class MenuActionSheetItem

class DCSDKInitConfig(val capsule: Boolean, val menuDefFontSize: String?, val menuDefFontColor: String?,
                      val menuDefFontWeight: String?, val menuActionSheetItems: List<MenuActionSheetItem>) {
    class Builder {
        private var capsule = false
        private var fontSize: String? = null
        private var fontColor: String? = null
        private var fontWeight: String? = null
        private var items: List<MenuActionSheetItem> = emptyList()

        fun setCapsule(capsule: Boolean) = apply { this.capsule = capsule }
        fun setMenuDefFontSize(size: String) = apply { fontSize = size }
        fun setMenuDefFontColor(color: String) = apply { fontColor = color }
        fun setMenuDefFontWeight(weight: String) = apply { fontWeight = weight }
        fun setMenuActionSheetItems(items: List<MenuActionSheetItem>) = apply { this.items = items }
        fun build() = DCSDKInitConfig(capsule, fontSize, fontColor, fontWeight, items)
    }
}
