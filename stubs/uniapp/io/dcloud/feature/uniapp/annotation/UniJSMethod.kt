// Stand-in for the uni-app runtime's annotation of the module methods that pages call.
package io.dcloud.feature.uniapp.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class UniJSMethod(val uiThread: Boolean = true)
