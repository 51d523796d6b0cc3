/*
 * Holds payout details; provider defaults to Bank while text fields default empty.
 */
package com.peltarix.welnelio.composeapp.ride

data class DriverPaymentInfo(
    val provider: DriverPaymentProvider = DriverPaymentProvider.Bank,
    val bankName: String = "",
    val accountNumber: String = "",
    val accountHolder: String = "",
    val mobileNumber: String = ""
)
