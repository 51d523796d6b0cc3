/*
 * Pairs each payout provider with a stored wire string and a display label, parsing incoming
 * strings through fromWireValue.
 */
package com.peltarix.welnelio.composeapp.ride

enum class DriverPaymentProvider(
    val wireValue: String,
    val label: String
) {
    Bank("bank", "Bank"),
    Bkash("bkash", "bKash"),
    Nagad("nagad", "Nagad"),
    Rocket("rocket", "Rocket");

    companion object {
        // Unknown or missing values fall back to Bank
        fun fromWireValue(raw: String?): DriverPaymentProvider {
            // Null, padded or uppercase input is normalized first, so " BKASH " matches Bkash.
            val normalized = raw.orEmpty().trim().lowercase()
            return entries.firstOrNull { it.wireValue == normalized } ?: Bank
        }
    }
}
