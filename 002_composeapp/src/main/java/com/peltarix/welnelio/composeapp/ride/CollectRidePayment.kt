/*
 * Collects payment for the active ride by picking the selected method and working out the fare. It
 * charges non-cash methods, then finalizes the fare and refreshes history, reporting through
 * Compose state holders.
 */
package com.peltarix.welnelio.composeapp.ride

import androidx.compose.runtime.MutableState

internal suspend fun collectRidePayment(
    paymentProcessor: MockRidePaymentProcessor,
    repository: RideRepository,
    paymentBusy: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    selectedPaymentId: MutableState<String>,
    activeRide: MutableState<RideTrip?>,
    paymentCompleteFor: MutableState<String?>,
    history: MutableState<List<RideTrip>>,
) {
    // The finally block clears this flag, so it returns to false on every exit, early returns
    // included.
    paymentBusy.value = true
    errorMessage.value = null
    try {
        // An unknown id falls back to the first listed method.
        val method = RidePaymentMethods.firstOrNull { it.id == selectedPaymentId.value }
            ?: RidePaymentMethods.first()
        // Uses the first non-null of final fare, estimated fare and route total. With no active
        // ride this comes to 0.0.
        val fare = activeRide.value?.finalFare
            ?: activeRide.value?.estimatedFare
            ?: activeRide.value?.route?.fare?.estimatedTotal
            ?: 0.0
        if (fare <= 0.0) {
            errorMessage.value = "No fare available to collect."
            return
        }
        // Cash is settled in person, so only other providers are charged here.
        if (method.provider != "cash") {
            val payment = paymentProcessor.charge(activeRide.value!!.rideId, fare, method)
            if (!payment.success) {
                errorMessage.value = payment.message
                return
            }
        }
        val finalized = repository.finalizeFare(
            rideId = activeRide.value!!.rideId,
            processor = method.provider,
            amount = fare,
            methodId = method.id,
        )
        activeRide.value = finalized
        paymentCompleteFor.value = finalized.rideId
        // A failed reload keeps the old list, so the finalized payment still stands.
        history.value = runCatching { repository.loadHistory() }.getOrElse { history.value }
    } catch (t: Throwable) {
        errorMessage.value = t.message ?: "Payment failed"
    } finally {
        paymentBusy.value = false
    }
}
