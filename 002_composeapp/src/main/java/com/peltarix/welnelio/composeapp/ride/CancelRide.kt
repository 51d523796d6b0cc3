/*
 * Cancels the active ride through the repository and reports the outcome via Compose state: an
 * info message and reloaded history on success, or an error message on failure.
 */
package com.peltarix.welnelio.composeapp.ride

import androidx.compose.runtime.MutableState

suspend fun cancelRide(
    repository: RideRepository,
    activeRide: MutableState<RideTrip?>,
    infoMessage: MutableState<String?>,
    history: MutableState<List<RideTrip>>,
    errorMessage: MutableState<String?>
) {
    // A null active ride fails the !! here, so it lands in onFailure.
    runCatching {
        val updated =
            repository.updateRideState(
                activeRide.value!!.rideId,
                RideTripState.Cancelled,
                "Cancelled by rider"
            )
        activeRide.value = updated
    }.onSuccess {
        infoMessage.value = "Ride cancelled."
        // Keep the current history if reloading it fails.
        history.value = runCatching { repository.loadHistory() }.getOrDefault(history.value)
    }.onFailure { errorMessage.value = it.message ?: "Cancel failed" }
}
