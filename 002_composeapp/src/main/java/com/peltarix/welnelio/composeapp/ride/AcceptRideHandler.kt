/*
 * Accepts the given ride through the repository and, only when that call succeeds, shows a
 * confirmation and reloads the driver dashboard through refreshDashboard. Results go into the
 * caller's Compose state holders rather than being returned. An exception from acceptRide is
 * caught and shown as an error message.
 */
package com.peltarix.welnelio.composeapp.ride

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

import com.peltarix.welnelio.composeapp.network.DriverBackend

suspend fun acceptRideAndRefresh(
    trip: RideTrip,
    repository: RideRepository,
    meKey: String,
    accountKey: String,
    errorMessage: MutableState<String?>,
    infoMessage: MutableState<String?>,
    backend: DriverBackend,
    loading: MutableState<Boolean>,
    dashboard: MutableState<DriverDashboardSnapshot?>,
    access: MutableState<DriverAccessSnapshot?>,
    selectedRideMode: MutableState<RideMode?>,
    isOnline: MutableState<Boolean>,
    baseLocation: MutableState<RideLatLng?>,
    baseLocationQuery: MutableState<TextFieldValue>,
    openApplicationFlow: MutableState<Boolean>
) {
    // Clears any earlier error so a previous failure is not still shown during this attempt.
    errorMessage.value = null

    runCatching {
        // The account key stands in when no personal key is known.
        repository.acceptRide(trip.rideId, meKey.ifBlank { accountKey })
    }.onSuccess {
        infoMessage.value = "Ride accepted."
        // This call is outside the runCatching block, so an exception from the refresh is not
        // reported as an accept failure here.
        refreshDashboard(
            backend = backend,
            accountKey = accountKey,
            loading = loading,
            errorMessage = errorMessage,
            dashboard = dashboard,
            access = access,
            selectedRideMode = selectedRideMode,
            isOnline = isOnline,
            baseLocation = baseLocation,
            baseLocationQuery = baseLocationQuery,
            openApplicationFlow = openApplicationFlow
        )
    }.onFailure { e ->
        errorMessage.value = e.message ?: "Accept ride failed"
    }
}
