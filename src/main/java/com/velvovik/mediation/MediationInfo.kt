/*
 * Shared by units and ads, so a unit can report the values of the ad it holds.
 */
package com.velvovik.mediation

/**
 * Price and source of a network or of one of its ads.
 */
interface MediationInfo {
    var costPerMille: Double
    val revenuePrecision: Int
    val sourceName: String
    var source: Int
}
