/*
 * Rates the active ride with the current stars and review and stores the returned ride. Any
 * failure, including no active ride, becomes an error message.
 */
package com.peltarix.welnelio.composeapp.ride

import androidx.compose.runtime.MutableState

internal suspend fun submitRideRating(
    repository: RideRepository,
    activeRide: MutableState<RideTrip?>,
    ratingValue: MutableState<Int>,
    ratingReview: MutableState<String>,
    history: MutableState<List<RideTrip>>,
    errorMessage: MutableState<String?>,
) {
    runCatching {
        repository.rateRide(
            rideId = activeRide.value!!.rideId,
            rating = ratingValue.value,
            review = ratingReview.value,
        )
    }.onSuccess { rated ->
        activeRide.value = rated
        // A failed history reload keeps the previous list and does not undo the rating.
        history.value = runCatching { repository.loadHistory() }.getOrElse { history.value }
    }.onFailure { throwable ->
        errorMessage.value = throwable.message ?: "Rating failed"
    }
}
