/*
 * Runs the SDK's HTTP calls through one shared instance. Each POST runs on a cached thread pool,
 * and its outcome is posted back through a main-thread handler, so callbacks may safely touch
 * views. Any token the server returns in the tk header goes into TFShakeUtil before the callback
 * runs.
 */
package com.jalbenex.pay.network

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.blankj.utilcode.util.GsonUtils
import com.jalbenex.pay.R
import com.jalbenex.pay.network.callback.RequestModelCallBack
import com.jalbenex.pay.utils.TFHttpUtil
import com.jalbenex.pay.utils.scy.TFShakeUtil

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

class RequestPlugin private constructor() {
    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * POSTs [params] as JSON off the main thread and answers on it: a 2xx body as [clazz], any other
     * answer's body as the failure text. Offline, it fails at once.
     */
    fun <T> doRequest(context: Context, url: String, params: Map<String, Any>, headers: Map<String, String>,
                      callback: RequestModelCallBack<T>, clazz: Class<T>) {
        // The offline check runs on the calling thread before any worker is used, so this failure
        // callback runs synchronously.
        if (!TFHttpUtil.isNetworkConnected(context)) {
            callback.onFailure(context.getString(R.string.sdk_network_error))
            return
        }
        executor.execute {
            // The try produces a closure instead of calling back directly. Every outcome,
            // including timeouts, I/O errors and unparsable JSON, therefore reaches the main
            // thread through the single post below.
            val answer: () -> Unit = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(GsonUtils.toJson(params).toByteArray()) }
                // Integer division picks out the status class: 201 / 100 is 2, which counts as
                // success, while 404 / 100 is 4, which does not.
                val ok = connection.responseCode / 100 == 2
                // errorStream can be null; in that case the failure text becomes an empty string.
                val body = (if (ok) connection.inputStream else connection.errorStream)
                    ?.bufferedReader()?.use { it.readText() } ?: ""
                // The tk header is stored even on failure answers, and always before the callback
                // is posted.
                connection.getHeaderField("tk")?.let { TFShakeUtil.setPToken(it) }
                if (ok) {
                    val data = GsonUtils.fromJson(body, clazz);
                    { callback.onSuccess(data) }
                } else {
                    { callback.onFailure(body) }
                }
            } catch (e: Exception) {
                { callback.onFailure(e.toString()) }
            }
            mainHandler.post(answer)
        }
    }

    companion object {
        private val instance = RequestPlugin()

        @JvmStatic
        fun getInstance() = instance
    }
}
