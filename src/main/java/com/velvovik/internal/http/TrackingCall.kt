/*
 * Fires a tracking request and does not wait for it: run picks the shared client or a copy with a
 * call timeout, then enqueues the request with itself as the callback. OkHttp calls back on its
 * own threads, and the result only reaches the log.
 */
package com.velvovik.internal.http

import android.util.Log
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.debug
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Calls a tracking URL in the background; the answer is only logged. A timeout of 0 means the
 * client's own.
 */
internal class TrackingCall(
    private val request: Request.Builder,
    private val unit: DebugUnit,
    private val timeoutMs: Int = 0
) : Runnable, Callback {

    override fun run() {
        val client = if (timeoutMs > 0) {
            HttpUtils.client.newBuilder().callTimeout(timeoutMs.toLong(), TimeUnit.MILLISECONDS).build()
        } else HttpUtils.client
        client.newCall(request.build()).enqueue(this)
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is closed unread, which releases the connection; only the status code is kept
        // for the log.
        response.close()
        unit.debug("Tracking ${call.request().url} answered ${response.code}", Log.VERBOSE)
    }

    override fun onFailure(call: Call, e: IOException) {
        unit.debug("Tracking ${call.request().url} failed: $e", Log.WARN)
    }
}
