/*
 * Gathers one ride request's choices, naming the vehicle and payment by id strings rather than
 * holding the objects.
 */
package com.peltarix.welnelio.composeapp.ride

/**
 * Both sharing flags default to true and riderContact to null, so only places and ids are
 * required.
 */
data class RideRequestDraft(
    val pickup: RidePlace,
    val destination: RidePlace,
    val vehicleClassId: String,
    val paymentMethodId: String,
    val notes: String = "",
    val riderShareLiveLocation: Boolean = true,
    val riderShareTripStatus: Boolean = true,
    val riderContact: String? = null
)
