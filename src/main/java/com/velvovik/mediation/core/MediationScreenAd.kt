/*
 * Full-screen ads show themselves and report show events to the listener.
 */
package com.velvovik.mediation.core

import com.velvovik.mediation.api.MediationAdListener

interface MediationScreenAd : MediationAd {
    fun showScreen(listener: MediationAdListener)
}
