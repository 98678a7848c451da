/*
 * Stores a settings unit's raw parameters and reads them back as Int or Boolean. Numbers and
 * strings are both accepted, with a default as fallback.
 */
package com.velvovik.internal.content

import com.velvovik.mediation.DebugUnit

/**
 * Holds the parameters of a unit of the mediation settings.
 */
internal open class ContentUnit(@JvmField val id: String) : DebugUnit {

    @JvmField
    var parent: ContentUnit? = null

    @JvmField
    val parameters = HashMap<String, Any?>()

    override val logTag: String
        get() = id

    open fun getParameter(key: String): Any? = parameters[key]

    /**
     * 12 or "12" gives 12 and 3.7 gives 3, while "x" or a missing key gives the default.
     */
    fun getIntParameter(key: String, defaultValue: Int): Int =
        when (val value = getParameter(key)) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull() ?: defaultValue
            else -> defaultValue
        }

    /**
     * Nonzero numbers, "1" and "true" in any case read as true. Any other string, such as "yes",
     * reads as false rather than the default.
     */
    fun getBooleanParameter(key: String, defaultValue: Boolean): Boolean =
        when (val value = getParameter(key)) {
            is Boolean -> value
            is Number -> value.toInt() != 0
            is String -> value == "1" || value.equals("true", true)
            else -> defaultValue
        }
}
