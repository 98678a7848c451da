package com.velvovik.internal.services

import com.velvovik.internal.bidding.BidAd

/**
 * A bid and the elapsed-realtime ms when it ends.
 */
internal class BidExpiryEntry(@JvmField val bid: BidAd, @JvmField val expiryTime: Long)
