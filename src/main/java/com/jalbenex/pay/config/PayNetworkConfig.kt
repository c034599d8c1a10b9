/*
 * Holds the selected server environment as one mutable index shared by the whole process.
 */
package com.jalbenex.pay.config

object PayNetworkConfig {
    /** Environment index: 0 生产, 1 测试4443, 2 测试9943, 3 测试8943, 4 灰度 (see TFHttpUtil). */
    @JvmStatic
    var currentEnv = 0
}
