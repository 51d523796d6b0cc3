/*
 * Describes one payment option; isDefault stays false unless set explicitly.
 */
package com.peltarix.welnelio.composeapp.ride

data class RidePaymentMethod(
    val id: String,
    val label: String,
    val subtitle: String,
    val provider: String,
    val isDefault: Boolean = false
)
