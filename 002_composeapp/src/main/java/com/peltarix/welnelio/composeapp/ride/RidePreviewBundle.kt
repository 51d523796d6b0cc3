/*
 * Bundles a route preview with map URLs, nearby drivers, dispatch state and request id; only the
 * route is required.
 */
package com.peltarix.welnelio.composeapp.ride

data class RidePreviewBundle(
    val route: RideRoutePreview,
    val staticMapUrl: String = "",
    val googleMapsUrl: String = "",
    val nearbyDrivers: List<RideDriver> = emptyList(),
    val dispatchState: RideDispatchState = RideDispatchState.Searching,
    val requestId: String? = null
)
