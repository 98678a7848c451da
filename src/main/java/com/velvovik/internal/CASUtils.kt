/*
 * Formats prices for requests, and logs content only when verbose logging is on.
 */
package com.velvovik.internal

import android.util.Log
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import java.math.BigDecimal
import java.math.RoundingMode

internal object CASUtils {

    /**
     * The price rounded down to whole cents: 1.239 gives "1.23".
     */
    fun floorCents(price: Double): String =
        BigDecimal.valueOf(price).setScale(2, RoundingMode.FLOOR).toPlainString()

    fun logContent(unit: DebugUnit, name: String, content: String) {
        // The level is checked first, so the message string is never built when verbose logging is
        // off.
        if (unit.isDebugLogEnabled(Log.VERBOSE)) {
            unit.debug("$name: $content", Log.VERBOSE)
        }
    }
}
