/*
 * Describes a user's ride profile keyed by uid; only uid is required, and the defaults give a
 * non-driver in rider mode.
 */
package com.peltarix.welnelio.composeapp.ride

data class RideUserProfile(
    val uid: String,
    val isDriver: Boolean = false,
    val driverStatus: DriverStatus = DriverStatus.None,
    val activeRideMode: RideMode = RideMode.Rider,
    val driverProfileCompleted: Boolean = false,
    val displayName: String = "",
    val photoUrl: String? = null,
)
