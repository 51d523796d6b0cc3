/*
 * A geographic point as latitude and longitude in degrees.
 */
package com.peltarix.welnelio.composeapp.ride

data class RideLatLng(
    val lat: Double,
    val lng: Double
)
