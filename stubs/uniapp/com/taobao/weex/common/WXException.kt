// Stand-in for the Weex engine's exception type.
package com.taobao.weex.common

class WXException(message: String) : Exception(message)
