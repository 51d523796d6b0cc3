/*
 * Names where a ride location came from, each with a display label.
 */
package com.peltarix.welnelio.composeapp.ride

enum class RideLocationSource(val label: String) {
    Gps("GPS"),
    Browser("Browser"),
    Approximate("Approximate"),
    Manual("Manual"),
    Unavailable("Unavailable"),
}
