/*
 * Single-instance ads that act as their own loader; isExpired is true when internalAdExpired is
 * set or the base check reports expiry.
 */
package com.velvovik.mediation.core

open class MediationSingleAdBase : MediationAdBase(), MediationSingleAd, MediationAdLoader {

    override var isInstanceInUse = false

    /**
     * Set when the instance expired; a new load clears it.
     */
    @JvmField
    var internalAdExpired = false

    override fun isExpired() = internalAdExpired || super.isExpired()
}
