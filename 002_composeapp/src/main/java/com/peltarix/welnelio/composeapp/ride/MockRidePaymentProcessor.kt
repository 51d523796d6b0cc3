/*
 * Payment processor that contacts nothing and always reports success.
 */
package com.peltarix.welnelio.composeapp.ride

internal object MockRidePaymentProcessor : RidePaymentProcessor {
    override suspend fun charge(
        tripId: String,
        amount: Double,
        method: RidePaymentMethod
    ): RidePaymentResult {
        // The transaction id is built from the inputs: trip "t1", method "card" and amount 12.5
        // give "mock_t1_card_12_5".
        return RidePaymentResult(
            success = true,
            transactionId = "mock_${tripId}_${method.id}_${amount.toString().replace('.', '_')}",
            message = "Mock payment accepted"
        )
    }
}
