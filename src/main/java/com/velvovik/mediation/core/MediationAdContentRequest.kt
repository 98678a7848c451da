/*
 * Extends a unit request with loadAdContent, which starts loading the won bid's content.
 */
package com.velvovik.mediation.core

/**
 * The request that loads the content of a won bid.
 */
interface MediationAdContentRequest : MediationAdUnitRequest {
    fun loadAdContent()
}
