/*
 * Location permission outcomes; summaryText gives Denied its own message.
 */
package com.peltarix.welnelio.composeapp.ride

enum class RideLocationPermissionState {
    Unknown,
    Granted,
    Denied,
    Unavailable
}
