package com.velvovik.internal

import android.util.Log
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import java.util.Locale
import kotlin.math.floor

internal object CASUtils {

    /**
     * The price rounded down to whole cents: 1.239 gives "1.23".
     */
    fun floorCents(price: Double): String = String.format(Locale.US, "%.2f", floor(price * 100.0) / 100.0)

    fun logContent(unit: DebugUnit, name: String, content: String) {
        if (unit.isDebugLogEnabled(Log.VERBOSE)) {
            unit.debug("$name: $content", Log.VERBOSE)
        }
    }
}
