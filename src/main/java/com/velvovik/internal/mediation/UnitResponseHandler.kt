/*
 * Receives each finished load, with the unit itself and whether it succeeded.
 */
package com.velvovik.internal.mediation

import com.velvovik.mediation.DebugUnit

/**
 * Hears the result of each load of a unit.
 */
internal interface UnitResponseHandler : DebugUnit {
    fun onResponse(unit: MediationUnit, success: Boolean)
}
