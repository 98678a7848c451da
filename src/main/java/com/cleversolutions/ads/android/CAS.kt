/*
 * Holds one app-wide set of targeting options: a content URL and a user ID.
 */
package com.cleversolutions.ads.android

object CAS {

    @JvmField
    val targetingOptions = TargetingOptions()

    class TargetingOptions {
        var contentUrl: String? = null
        var userID: String? = null
    }
}
