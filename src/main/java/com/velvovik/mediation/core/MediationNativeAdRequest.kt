/*
 * Native loads read the AdChoices placement and whether video starts muted.
 */
package com.velvovik.mediation.core

interface MediationNativeAdRequest : MediationAdUnitRequest {
    val adChoicesPlacement: Int
    val isStartVideoMuted: Boolean
}
