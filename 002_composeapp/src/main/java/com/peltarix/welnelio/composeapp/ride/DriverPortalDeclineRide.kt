package com.peltarix.welnelio.composeapp.ride

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.peltarix.welnelio.composeapp.network.DriverBackend

internal class DriverPortalDeclineRide(
    private val errorMessage: MutableState<String?>,
    private val backend: DriverBackend,
    private val ride: RideTrip,
    private val infoMessage: MutableState<String?>,
    private val accountKey: String,
    private val loading: MutableState<Boolean>,
    private val dashboard: MutableState<DriverDashboardSnapshot?>,
    private val access: MutableState<DriverAccessSnapshot?>,
    private val selectedRideMode: MutableState<RideMode?>,
    private val isOnline: MutableState<Boolean>,
    private val baseLocation: MutableState<RideLatLng?>,
    private val baseLocationQuery: MutableState<TextFieldValue>,
    private val openApplicationFlow: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        // Cleared first so an earlier error does not linger beside this result.
        errorMessage.value = null
        // Only a failure of declineRide is caught here; the fallback text covers exceptions with
        // no message, and on failure the dashboard is left unchanged.
        runCatching { backend.declineRide(ride.rideId) }
            .onSuccess {
                infoMessage.value = "Ride declined."
                // This refresh runs outside runCatching, so an exception from it reaches the
                // caller instead of errorMessage.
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
            }
            .onFailure { throwable ->
                errorMessage.value = throwable.message ?: "Decline ride failed"
            }
    }
}
