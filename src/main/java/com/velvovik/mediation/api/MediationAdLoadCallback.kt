/*
 * Receives the three stages of one load; MediationUnit implements it, arming its timeout on begin
 * and setting or clearing penalties on the result.
 */
package com.velvovik.mediation.api

import com.cleversolutions.ads.AdError
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest

interface MediationAdLoadCallback {
    fun onAdLoadBegin(request: MediationAdUnitRequest, adLoader: MediationAdLoader?)
    fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd)
    fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError)
}
