/*
 * Per-component breakdown of a priced ride plus its distance and duration.
 */
package com.peltarix.welnelio.composeapp.ride

data class RideFareQuote(
    val baseFare: Double,
    val distanceFare: Double,
    val timeFare: Double,
    val surgeMultiplier: Double,
    val estimatedTotal: Double,
    val distanceKm: Double,
    val durationMin: Int
)
