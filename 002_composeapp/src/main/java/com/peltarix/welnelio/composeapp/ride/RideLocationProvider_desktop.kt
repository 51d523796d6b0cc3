/*
 * Provides a desktop ride-location controller with no device positioning. Requesting a location or
 * starting tracking only marks permission Unavailable and shows a message. A location appears only
 * when setManualLocation stores one. Every method writes a copy of the one remembered state.
 */
package com.peltarix.welnelio.composeapp.ride

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberRideLocationController(): RideLocationController {
    // Both remember calls keep the state and the controller across recompositions, and the
    // controller captures this holder.
    val rideState = remember {
        mutableStateOf(
            RideLocationState(
                permissionState = RideLocationPermissionState.Unavailable,
                statusMessage = "Desktop uses manual location entry.",
            ),
        )
    }
    return remember {
        object : RideLocationController {
            /**
             * derivedStateOf re-reads rideState, so readers see each copy written below without
             * touching the mutable holder.
             */
            override val state: State<RideLocationState> = derivedStateOf { rideState.value }

            override fun requestCurrentLocation() {
                rideState.value = rideState.value.copy(
                    permissionState = RideLocationPermissionState.Unavailable,
                    statusMessage = "Desktop does not expose GPS. Enter a manual location.",
                    isTracking = false,
                    isResolving = false,
                )
            }

            /**
             * Tracking has no desktop source, so this shows the same no-GPS message.
             */
            override fun startTracking() = requestCurrentLocation()

            override fun stopTracking() {
                rideState.value = rideState.value.copy(isTracking = false, isResolving = false)
            }

            /**
             * A null label falls back to the default text, and the location stays until replaced.
             */
            override fun setManualLocation(location: RideLatLng, label: String?) {
                rideState.value = rideState.value.copy(
                    location = location,
                    source = RideLocationSource.Manual,
                    permissionState = RideLocationPermissionState.Unavailable,
                    statusMessage = label ?: "Manual location set",
                    isTracking = false,
                    isResolving = false,
                )
            }
        }
    }
}
