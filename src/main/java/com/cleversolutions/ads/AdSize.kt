/*
 * Describes a banner size in dp, with fixed presets and two factories: an inline size taken as
 * given, and an adaptive size capped by screen height.
 */
package com.cleversolutions.ads

import android.content.Context
import kotlin.math.min

/**
 * A banner size in dp.
 */
class AdSize(val width: Int, val height: Int) {

    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)

        @JvmField
        val LEADERBOARD = AdSize(728, 90)

        @JvmField
        val MEDIUM_RECTANGLE = AdSize(300, 250)

        @JvmStatic
        fun getInlineBanner(width: Int, maxHeight: Int) = AdSize(width, maxHeight)

        /**
         * Leaderboard height from 728 dp wide, banner height below, never more than 15% of the
         * screen height.
         */
        @JvmStatic
        fun getAdaptiveBanner(context: Context, width: Int): AdSize {
            val metrics = context.resources.displayMetrics
            // Screen height in dp times 0.15: 1920 px at density 3 is 640 dp, so the cap is 96 dp,
            // and a 320 dp width then gets min(50, 96) = 50.
            val screenHeight = (metrics.heightPixels / metrics.density * 0.15f).toInt()
            return AdSize(width, min(if (width >= 728) 90 else 50, screenHeight))
        }
    }
}
