/*
 * Groups three earnings totals as doubles, each defaulting to zero.
 */
package com.peltarix.welnelio.composeapp.ride

data class DriverEarningsSnapshot(
    val today: Double = 0.0,
    val week: Double = 0.0,
    val total: Double = 0.0
)
