/*
 * Holds one route coordinate as a plain latitude and longitude pair.
 */
package com.peltarix.welnelio.composeapp.ride

data class RideRoutePoint(val lat: Double, val lng: Double)
