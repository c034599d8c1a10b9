// Stand-in for the uni-app runtime's callback into a page.
package io.dcloud.feature.uniapp.bridge

fun interface UniJSCallback {
    /**
     * Lacks the runtime's invokeAndKeepAlive.
     */
    fun invoke(data: Any?)
}
