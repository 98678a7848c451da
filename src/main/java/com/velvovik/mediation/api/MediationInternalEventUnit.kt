/*
 * The view of a mediation unit that MediationUnit implements: its network, last error, adapter
 * version, state number and cache check.
 */
package com.velvovik.mediation.api

import com.cleversolutions.ads.AdError
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.MediationInfo

interface MediationInternalEventUnit : MediationInfo, DebugUnit {
    val networkInfo: MediationInfo
    val error: AdError?
    val versionInfo: String
    val status: Int

    fun toggleIgnoreMode()
    fun isAdCached(): Boolean
}
