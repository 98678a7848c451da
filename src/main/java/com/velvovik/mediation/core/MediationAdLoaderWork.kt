/*
 * Loaders implement loadAd and report the outcome through the request they receive.
 */
package com.velvovik.mediation.core

interface MediationAdLoaderWork : MediationAdLoader {
    fun loadAd(request: MediationAdUnitRequest)
}
