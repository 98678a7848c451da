/*
 * Gives any tagged object a log call: debug checks the level with isDebugLogEnabled and writes the
 * message prefixed with logTag under one shared Android log tag.
 */
package com.velvovik.mediation

import android.util.Log
import com.velvovik.mediation.api.MediationAdFactory

/**
 * Anything that writes to the mediation log under its own tag.
 */
interface DebugUnit {
    val logTag: String
}

/**
 * Warnings and errors are always logged; lower levels only with dev logs enabled.
 */
fun DebugUnit.isDebugLogEnabled(level: Int): Boolean =
    level >= Log.WARN || MediationAdFactory.isDevLogsEnabled

fun DebugUnit.debug(message: String, level: Int) {
    if (isDebugLogEnabled(level)) {
        Log.println(level, "CAS.AI", "$logTag: $message")
    }
}
