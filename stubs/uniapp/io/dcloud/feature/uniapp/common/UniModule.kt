// Stand-in for the uni-app runtime's module base and the page instance that it is bound to.
package io.dcloud.feature.uniapp.common

import android.content.Context

abstract class UniModule {
    /** The page that this module serves. */
    @JvmField
    var mUniSDKInstance: UniSDKInstance? = null
}

class UniSDKInstance(val context: Context)
