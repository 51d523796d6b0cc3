/*
 * Combines one driver's profile state into an immutable value; only uid is required, nested parts
 * default to empty instances, and location and current trip default to null.
 */
package com.peltarix.welnelio.composeapp.ride

data class DriverProfileSnapshot(
    val uid: String,
    val vehicle: DriverVehicleInfo = DriverVehicleInfo(),
    val documents: DriverDocuments = DriverDocuments(),
    val rating: Double = 0.0,
    val completedTrips: Int = 0,
    val earnings: DriverEarningsSnapshot = DriverEarningsSnapshot(),
    val online: Boolean = false,
    val currentLocation: RideLatLng? = null,
    val currentTripId: String? = null,
    val updatedAt: Long = 0L,
)
