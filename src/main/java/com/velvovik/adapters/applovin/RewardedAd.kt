package com.velvovik.adapters.applovin

import com.applovin.mediation.MaxAdFormat

/**
 * Loads rewarded MAX ads through the shared fullscreen loader.
 */
internal class RewardedAd : RewardedFullscreenAd(MaxAdFormat.REWARDED)
