/*
 * Reloads weather for the city in weatherCity and writes the result into weatherSnapshot, adding
 * no history entry.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

internal suspend fun alfadaWebScreenWeatherRefresh(
    weatherCity: MutableState<String>,
    weatherSnapshot: MutableState<PortalWeather>
) {
    refreshWeatherData(weatherCity.value) { weatherSnapshot.value = it }
}
