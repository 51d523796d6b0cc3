/*
 * Holds one driver's profile, vehicle details, rating, ETA, distance and position for ride
 * matching, with defaults for optional fields.
 */
package com.peltarix.welnelio.composeapp.ride

data class RideDriver(
    val driverId: String,
    val displayName: String,
    val avatarUrl: String? = null,
    val rating: Double = 5.0,
    val etaMinutes: Int = 0,
    val distanceKm: Double = 0.0,
    val vehicleClassId: String = "standard",
    val vehicleName: String = "",
    val plateNumber: String = "",
    val color: String = "",
    val latLng: RideLatLng? = null,
    val online: Boolean = true,
    val available: Boolean = true
)
