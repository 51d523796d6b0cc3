/*
 * Holds one city's weather report, with every reading, temperature included, stored as a display
 * string rather than a number.
 */
package com.peltarix.welnelio.composeapp

internal data class PortalWeather(
    val city: String,
    val temperature: String,
    val condition: String,
    val feelsLike: String,
    val humidity: String,
    val wind: String,
    val sunrise: String,
    val sunset: String,
    val pressure: String,
    val visibility: String,
    val minMax: String,
)
