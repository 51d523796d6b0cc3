/*
 * Requests a ride through the repository and reports progress by writing into the caller's
 * MutableState holders. In demo mode it first puts the demo driver online at the pickup point and
 * takes a fresh quote. Outside demo mode it reuses the stored quote or fetches one. On success it
 * records the active ride, resets payment completion, posts an info message and reloads history.
 */
package com.peltarix.welnelio.composeapp.ride

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.UserProfile
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

internal suspend fun runRideRequestJob(
    repository: RideRepository,
    demoDriverId: String,
    pickup: RidePlace,
    destination: RidePlace,
    profile: UserProfile,
    errorMessage: MutableState<String?>,
    isRequestBusy: MutableState<Boolean>,
    demoMode: MutableState<Boolean>,
    selectedVehicleId: MutableState<String>,
    quote: MutableState<RidePreviewBundle?>,
    selectedPaymentId: MutableState<String>,
    notes: MutableState<String>,
    activeRide: MutableState<RideTrip?>,
    paymentCompleteFor: MutableState<String?>,
    infoMessage: MutableState<String?>,
    history: MutableState<List<RideTrip>>
) {
    // Clears any error from an earlier attempt so a stale message is not shown.
    errorMessage.value = null
    isRequestBusy.value = true
    try {
        if (demoMode.value) {
            val pickupLatLng = pickup.latLng
            repository.updateDriverAvailability(
                driverId = demoDriverId,
                online = true,
                available = true,
                latLng = pickupLatLng,
                vehicleClassId = selectedVehicleId.value,
                vehicleName = "Demo Neon",
                plateNumber = "DEMO-${demoDriverId.takeLast(4).uppercase(Locale.ROOT)}",
                color = "Electric Blue"
            )
            delay(200)
            // Replaces any earlier quote, so demo mode always quotes afresh with the current
            // vehicle class.
            quote.value = repository.quoteRide(pickup, destination, selectedVehicleId.value)
        }
        // Outside demo mode a quote already in state is reused, and only a null quote triggers a
        // new fetch.
        val preview = quote.value
            ?: repository.quoteRide(pickup, destination, selectedVehicleId.value)
        val draft = RideRequestDraft(
            pickup = pickup,
            destination = destination,
            vehicleClassId = selectedVehicleId.value,
            paymentMethodId = selectedPaymentId.value,
            notes = notes.value,
            riderShareLiveLocation = true,
            riderShareTripStatus = true,
            riderContact = profile.email.ifBlank { null }
        )
        val requested = repository.requestRide(draft, preview, preview.route)
        activeRide.value = requested
        paymentCompleteFor.value = null
        infoMessage.value = "Ride requested. Waiting for match..."
        // Keep the current history if reloading it fails
        history.value = runCatching { repository.loadHistory() }.getOrElse { history.value }
    } catch (error: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of being reported as a ride
        // request error.
        throw error
    } catch (error: Throwable) {
        // An error without a message falls back to generic text.
        errorMessage.value = error.message ?: "Ride request failed"
    } finally {
        // Runs on success, failure and cancellation alike, so the busy flag cannot stay stuck on.
        isRequestBusy.value = false
    }
}
