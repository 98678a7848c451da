/*
 * Receives a bidding signal string or the error that stopped it.
 */
package com.velvovik.mediation.api

import com.cleversolutions.ads.AdError

interface MediationAdSignalCallback {
    fun onSignalAdSuccess(signalData: String)
    fun onSignalAdFailure(error: AdError)
}
