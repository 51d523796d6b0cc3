package com.peltarix.welnelio.composeapp.ride

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.peltarix.welnelio.composeapp.network.DriverBackend

internal class DriverPortalUpdateTripState(
    private val errorMessage: MutableState<String?>,
    private val repository: RideRepository,
    private val rideId: String,
    private val state: RideTripState,
    private val meKey: String,
    private val accountKey: String,
    private val infoMessage: MutableState<String?>,
    private val backend: DriverBackend,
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
        errorMessage.value = null
        // Only the repository update is guarded; when it throws, errorMessage gets its message or
        // the fallback text and no refresh happens.
        runCatching {
            // A blank meKey, empty or whitespace only, falls back to accountKey as the recorded
            // actor.
            val updatedBy = meKey.ifBlank { accountKey }
            repository.updateRideState(
                rideId = rideId,
                state = state,
                driverId = updatedBy
            )
        }
            .onSuccess {
                infoMessage.value = "Trip state updated to ${state.wireValue}."
                // This runs after the info message is set and outside runCatching, so a refresh
                // exception propagates to the caller.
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
                errorMessage.value = throwable.message ?: "Trip update failed"
            }
    }
}
