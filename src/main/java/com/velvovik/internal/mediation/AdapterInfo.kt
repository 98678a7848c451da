/*
 * Keeps one network's adapter settings: parameter lookups fall back from this unit to its parent,
 * and formatFlags records ready ad formats as bits that setFormatReady sets.
 */
package com.velvovik.internal.mediation

import com.velvovik.internal.content.ContentUnit
import com.velvovik.sdk.AdFormat

internal open class AdapterInfo(@JvmField var networkId: Int) : ContentUnit("") {

    override val logTag: String
        get() {
            if (networkId == 0) return "Main"
            return MediationTypes[networkId].name + "Adapter"
        }

    @JvmField
    var formatFlags = 0

    final override fun getParameter(key: String): Any? {
        // A null result here falls through to the parent's value, or null if there is no parent.
        return super.getParameter(key) ?: parent?.getParameter(key)
    }

    val isUiInitRequired: Boolean
        get() = when (networkId) {
            4, 8, 19, 80, 81 -> 1
            else -> 0
        }.let { uiInitDefault ->
            getIntParameter("in_ui_init", uiInitDefault) == 1
        }

    fun setFormatReady(format: AdFormat, ignoreHybrid: Boolean) {
        // When the format's bit is already set, the flags stay unchanged.
        if (formatFlags and format.bit == format.bit) {
            return
        }
        if (!ignoreHybrid) {
            val hybridFlow = when (networkId) {
                2, 4, 7, 9, 28, 30, 32, 38, 62, 18, 19 -> 1
                else -> 0
            }
            // A value of 1, from the parameter or the per-network default, leaves the bit unset
            // unless ignoreHybrid skips this check.
            if (getIntParameter("hybrid_flow", hybridFlow) == 1) {
                return
            }
        }
        formatFlags = formatFlags or format.bit
    }
}
