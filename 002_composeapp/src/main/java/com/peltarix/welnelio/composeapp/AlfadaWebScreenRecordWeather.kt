/*
 * Adds a "Weather" history entry for the current city, then reloads weather for that city into
 * weatherSnapshot.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal suspend fun alfadaWebScreenRecordWeather(
    weatherCity: MutableState<String>,
    historyItems: SnapshotStateList<PortalHistoryItem>,
    weatherSnapshot: MutableState<PortalWeather>
) {
    // The history entry is added before the refresh starts.
    record(historyItems, "Weather", weatherCity.value)
    refreshWeatherData(weatherCity.value) { weatherSnapshot.value = it }
}
