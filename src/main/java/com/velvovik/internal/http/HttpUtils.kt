/*
 * Builds and runs the mediation's HTTP calls on one shared OkHttp client. setBody turns a builder
 * into a JSON POST, newCall logs the method and URL at verbose level before handing the built
 * request to the client, readText reads and closes a response, and isNetworkError walks an
 * exception's cause chain to tell connectivity failures from other errors.
 */
package com.velvovik.internal.http

import android.util.Log
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.debug
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal object HttpUtils {

    /**
     * One client serves every call; TrackingCall derives per-call timeouts from it with
     * newBuilder.
     */
    @JvmField
    val client = OkHttpClient()

    /**
     * A body is posted as JSON; an OpenRTB body, one that needs no network request of its own,
     * says its protocol version.
     */
    fun Request.Builder.setBody(body: String?, networkRequest: Boolean) {
        if (body != null) {
            post(body.toRequestBody("application/json".toMediaType()))
            if (!networkRequest) header("x-openrtb-version", "2.5")
        }
    }

    fun Request.Builder.newCall(unit: DebugUnit): Call {
        val request = build()
        unit.debug("${request.method} ${request.url}", Log.VERBOSE)
        return client.newCall(request)
    }

    fun readText(response: Response): String? = response.use { it.body?.string() }

    /**
     * True when the device could not reach the server, here or in the causes up to three deep.
     */
    fun isNetworkError(error: Throwable, depth: Int): Boolean {
        if (error is UnknownHostException || error is ConnectException || error is SocketTimeoutException) {
            return true
        }
        val cause = error.cause ?: return false
        // The identity check stops an exception that is its own cause; starting at depth 0 checks
        // the error and three causes, and a higher start checks fewer.
        return depth < 3 && cause !== error && isNetworkError(cause, depth + 1)
    }
}
