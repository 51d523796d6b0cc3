/*
 * One address suggestion; the coordinates and place id may be absent.
 */
package com.peltarix.welnelio.composeapp.ride

data class RideAddressSuggestion(
    val label: String,
    val address: String,
    val latLng: RideLatLng? = null,
    val placeId: String? = null
)
