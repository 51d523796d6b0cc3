/*
 * Location contract: observable state, a one-shot request, start and stop tracking, and a manual
 * location with an optional label.
 */
package com.peltarix.welnelio.composeapp.ride

import androidx.compose.runtime.State

internal interface RideLocationController {
    val state: State<RideLocationState>

    fun requestCurrentLocation()

    fun startTracking()

    fun stopTracking()

    fun setManualLocation(
        location: RideLatLng,
        label: String? = null
    )
}
