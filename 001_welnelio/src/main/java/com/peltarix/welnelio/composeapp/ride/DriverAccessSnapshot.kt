/*
 * Holds one user's driver access state and derives screen gates from it. canDrive needs both the
 * isDriver flag and an approved status, so neither alone is enough.
 */
package com.peltarix.welnelio.composeapp.ride

data class DriverAccessSnapshot(
    val uid: String,
    val isDriver: Boolean = false,
    val driverStatus: DriverStatus = DriverStatus.None,
    val activeRideMode: RideMode = RideMode.Rider,
    val driverProfileCompleted: Boolean = false,
    val application: DriverApplicationSnapshot? = null,
    val profile: DriverProfileSnapshot? = null
) {
    val canDrive: Boolean
        get() = isDriver && driverStatus.isApproved

    /**
     * Rejected users are sent back to onboarding, just like users with no driver status.
     */
    val shouldShowOnboarding: Boolean
        get() = driverStatus == DriverStatus.None || driverStatus == DriverStatus.Rejected

    val isPending: Boolean
        get() = driverStatus == DriverStatus.Pending

    val isSuspended: Boolean
        get() = driverStatus == DriverStatus.Suspended
}
