/*
 * Holds the dev-log switch that DebugUnit and ServiceHub read, and builds ad extras from the
 * source id, unit label and mediation name.
 */
package com.velvovik.mediation.api

import com.velvovik.mediation.core.MediationParameters

object MediationAdFactory {

    @JvmStatic
    var isDevLogsEnabled = false

    @JvmStatic
    fun buildExtras(sourceId: Int, unitLabel: String, mediation: String) = MediationParameters().apply {
        put("source_id", sourceId.toString())
        put("unit_label", unitLabel)
        put("mediation", mediation)
    }
}
