/*
 * Describes a failed load or show as a numeric code plus a message, with shared constants for
 * common failures. The one-argument constructor reuses the no-fill code.
 */
package com.cleversolutions.ads

/**
 * A load or show failure. The codes decide the retry penalty of a mediation unit.
 */
open class AdError(val code: Int, val message: String) {

    /**
     * A no-fill answer with its own message.
     */
    constructor(message: String) : this(NO_FILL_CODE, message)

    /**
     * Prints the message and then the code, e.g. "No Fill (3)".
     */
    override fun toString() = "$message ($code)"

    companion object {
        private const val NO_FILL_CODE = 3

        @JvmField
        val NO_CONNECTION = AdError(1, "No internet connection")

        @JvmField
        val NO_FILL = AdError(NO_FILL_CODE, "No Fill")

        @JvmField
        val NOT_READY = AdError(5, "Ad not ready")

        @JvmField
        val TIMEOUT = AdError(8, "Timeout")
    }
}
