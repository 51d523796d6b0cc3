package com.peltarix.welnelio.composeapp.ride

/**
 * Only Denied gets its own message in summaryText.
 */
internal enum class RideLocationPermissionState {
    Unknown,
    Granted,
    Denied,
    Unavailable
}
