/*
 * Holds a ride location; only the label is required, everything else optional.
 */
package com.peltarix.welnelio.composeapp.ride

data class RidePlace(
    val label: String,
    val address: String = "",
    val latLng: RideLatLng? = null,
    val placeId: String? = null
)
