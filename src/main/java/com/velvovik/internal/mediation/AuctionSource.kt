/*
 * Maps a stored auction source value to an AuctionSource; every bidder value collapses into the
 * one BIDDING instance, and bidderOf recovers the network id, so bidderOf(1005) gives 5.
 */
package com.velvovik.internal.mediation

/**
 * Where an auction price comes from: a network by its id, or a bidder, whose network id is stored
 * above BIDDER_BASE.
 */
internal class AuctionSource private constructor(val id: Int, val displayName: String) {

    companion object {
        private const val BIDDER_BASE = 1000

        @JvmField
        val BIDDING = AuctionSource(BIDDER_BASE, "Bidding")

        fun of(value: Int) = if (value >= BIDDER_BASE) BIDDING else AuctionSource(value, MediationTypes[value].name)

        fun bidderOf(value: Int) = value - BIDDER_BASE
    }
}
