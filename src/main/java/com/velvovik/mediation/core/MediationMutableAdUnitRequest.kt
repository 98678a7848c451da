/*
 * Adds settable AdChoices placement, video mute and banner size to a request.
 */
package com.velvovik.mediation.core

import com.cleversolutions.ads.AdSize

interface MediationMutableAdUnitRequest : MediationAdUnitRequest {
    var adChoicesPlacement: Int
    var videoMuted: Boolean
    var adSize: AdSize?
}
