/*
 * Holds a route preview's points, distance, duration, optional fare quote and map strings; each
 * field defaults to empty, zero or null.
 */
package com.peltarix.welnelio.composeapp.ride

data class RideRoutePreview(
    val points: List<RideRoutePoint> = emptyList(),
    val distanceKm: Double = 0.0,
    val durationMin: Int = 0,
    val fare: RideFareQuote? = null,
    val routePolyline: String = "",
    val staticMapUrl: String = "",
    val googleMapsUrl: String = "",
)
