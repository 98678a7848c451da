/*
 * Each format's bit is a distinct power of two, so formats can be OR-ed into one mask.
 */
package com.velvovik.sdk

enum class AdFormat(val bit: Int) {
    BANNER(1),
    INTERSTITIAL(2),
    REWARDED(4),
    APP_OPEN(8),
    NATIVE(16),
    MEDIUM_RECTANGLE(32)
}
