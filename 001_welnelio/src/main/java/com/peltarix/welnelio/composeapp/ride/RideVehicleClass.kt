/*
 * Describes a vehicle class's fare rates, minimum fare, capacity and accent colour string; surge
 * defaults to 1.0 and capacity to 4.
 */
package com.peltarix.welnelio.composeapp.ride

data class RideVehicleClass(
    val id: String,
    val name: String,
    val subtitle: String,
    val baseFare: Double,
    val perKmFare: Double,
    val perMinFare: Double,
    val minimumFare: Double,
    val surgeMultiplier: Double = 1.0,
    val capacity: Int = 4,
    val accent: String = "#00E5FF",
)
