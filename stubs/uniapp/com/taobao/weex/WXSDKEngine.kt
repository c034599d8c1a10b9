// Stand-in for the Weex engine that runs uni-app pages: it keeps registered modules and binds them to pages.
package com.taobao.weex

import android.content.Context

import io.dcloud.feature.uniapp.common.UniModule
import io.dcloud.feature.uniapp.common.UniSDKInstance

object WXSDKEngine {
    private val modules = HashMap<String, Class<out UniModule>>()

    /**
     * global is ignored here; in Weex a global module gets one shared instance.
     */
    @JvmStatic
    fun registerModule(name: String, moduleClass: Class<out UniModule>, global: Boolean): Boolean {
        modules[name] = moduleClass
        return true
    }

    /** What the engine does when a page first calls [name]: a new module bound to the page's context. */
    @JvmStatic
    fun createModule(name: String, pageContext: Context): UniModule? =
        modules[name]?.getDeclaredConstructor()?.newInstance()?.apply { mUniSDKInstance = UniSDKInstance(pageContext) }
}
