/*
 * Groups a driver's access snapshot with pending requests, the current trip and trip history.
 */
package com.peltarix.welnelio.composeapp.ride

/**
 * Both lists default to empty and currentTrip to null.
 */
data class DriverDashboardSnapshot(
    val access: DriverAccessSnapshot,
    val pendingRequests: List<RideTrip> = emptyList(),
    val currentTrip: RideTrip? = null,
    val tripHistory: List<RideTrip> = emptyList()
)
