/*
 * Outcome of a charge; transactionId stays null and message empty unless set.
 */
package com.peltarix.welnelio.composeapp.ride

data class RidePaymentResult(
    val success: Boolean,
    val transactionId: String? = null,
    val message: String = ""
)
