/*
 * Holds one immutable snapshot of the ride location, permission, tracking flags and motion
 * readings, which controllers replace through copy.
 */
package com.peltarix.welnelio.composeapp.ride

data class RideLocationState(
    val location: RideLatLng? = null,
    val source: RideLocationSource = RideLocationSource.Unavailable,
    val permissionState: RideLocationPermissionState = RideLocationPermissionState.Unknown,
    val isTracking: Boolean = false,
    val isResolving: Boolean = false,
    val accuracyMeters: Double? = null,
    val headingDegrees: Double? = null,
    val speedMetersPerSecond: Double? = null,
    val lastUpdatedAt: Long = 0L,
    val statusMessage: String = "Location unavailable",
) {
    /**
     * Availability depends only on location, not on source or permission.
     */
    val isAvailable: Boolean get() = location != null
}
