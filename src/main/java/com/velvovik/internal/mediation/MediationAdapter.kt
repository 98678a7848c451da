/*
 * Base adapter for one network id: it keeps that network's AdapterInfo for getConfig, creates no
 * loaders and answers every signal request with a failure; subclasses override createLoader and
 * collectSignals.
 */
package com.velvovik.internal.mediation

import com.cleversolutions.ads.AdError
import com.velvovik.internal.content.ContentRequest
import com.velvovik.mediation.api.MediationAdSignalCallback
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.sdk.AdFormat

/**
 * A network's adapter: its settings and the loaders of the formats that it serves. The base serves
 * none and has no bidding signals.
 */
internal open class MediationAdapter(networkId: Int, val adapterVersion: String) {

    private val config = AdapterInfo(networkId)

    fun getConfig(): AdapterInfo = config

    open fun createLoader(format: AdFormat, request: ContentRequest): MediationAdLoader? = null

    open fun collectSignals(request: ContentRequest, callback: MediationAdSignalCallback) {
        // The failure is delivered synchronously, before collectSignals returns.
        callback.onSignalAdFailure(AdError(0, "Signals not supported"))
    }
}
