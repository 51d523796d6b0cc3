package com.peltarix.welnelio.composeapp.ride

/**
 * Suspending contract for charging a trip, returning a RidePaymentResult.
 */
interface RidePaymentProcessor {
    suspend fun charge(tripId: String, amount: Double, method: RidePaymentMethod): RidePaymentResult
}
