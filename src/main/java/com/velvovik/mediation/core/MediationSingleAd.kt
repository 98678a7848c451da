/*
 * isInstanceInUse tells the unit whether the shared instance is taken.
 */
package com.velvovik.mediation.core

/**
 * An ad whose one instance is shown again and again; the unit keeps it while it is in use.
 */
interface MediationSingleAd : MediationAd {
    val isInstanceInUse: Boolean
}
