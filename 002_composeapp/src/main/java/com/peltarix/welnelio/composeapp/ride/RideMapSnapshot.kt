/*
 * Holds what a ride map needs to draw: text labels, trip distance and duration, optional pickup,
 * destination and driver coordinates, and route points; the defaults give an empty snapshot.
 */
package com.peltarix.welnelio.composeapp.ride

data class RideMapSnapshot(
    val imageUrl: String = "",
    val openMapsUrl: String = "",
    val pickupLabel: String = "",
    val destinationLabel: String = "",
    val driverLabel: String = "",
    val statusLabel: String = "",
    val distanceKm: Double = 0.0,
    val durationMin: Int = 0,
    val pickupLocation: RideLatLng? = null,
    val destinationLocation: RideLatLng? = null,
    val driverLocation: RideLatLng? = null,
    val routePoints: List<RideLatLng> = emptyList()
)
