/*
 * Loaders that need the main thread implement loadAdUI and report through the request.
 */
package com.velvovik.mediation.core

/**
 * The part of a load that must run on the main thread.
 */
interface MediationAdLoaderUI : MediationAdLoader {
    fun loadAdUI(request: MediationAdUnitRequest)
}
