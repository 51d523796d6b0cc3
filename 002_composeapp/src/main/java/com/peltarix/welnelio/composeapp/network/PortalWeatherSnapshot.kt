/*
 * Carries one weather reading for a place, with every measurement already stored as display text
 * rather than as numbers.
 */
package com.peltarix.welnelio.composeapp.network

/**
 * Only iconUrl is optional, so every other field must be given when constructing.
 */
data class PortalWeatherSnapshot(
    val city: String,
    val country: String,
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
    val iconUrl: String? = null
)
