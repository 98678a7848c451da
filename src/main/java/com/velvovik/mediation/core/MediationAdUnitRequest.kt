/*
 * Loaders read the unit id, label, context, placement and floor from a request and exchange extra
 * values through its untyped parameter map. They can narrow it with forNativeAd or forScreenAd,
 * and finish with onSuccess or onFailure.
 */
package com.velvovik.mediation.core

import android.content.Context
import com.cleversolutions.ads.AdError
import com.velvovik.mediation.DebugUnit

/**
 * One load of an ad unit; the loader reports its result here.
 */
interface MediationAdUnitRequest : DebugUnit {
    val unitId: String
    val unitLabel: String
    val context: Context
    val placement: String?
    val floor: Double

    fun getParameter(key: String): Any?
    fun setParameter(key: String, value: Any?)

    fun forNativeAd(): MediationNativeAdRequest
    fun forScreenAd(): MediationAdUnitRequest

    fun onSuccess(ad: MediationAd)
    fun onFailure(error: AdError)
}
