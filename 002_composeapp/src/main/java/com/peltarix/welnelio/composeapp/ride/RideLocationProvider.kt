/*
 * Turns location state into UI text: a short place label chosen by source, and a status summary.
 */
package com.peltarix.welnelio.composeapp.ride

internal fun RideLocationState.placeLabel(): String {
    return when (source) {
        RideLocationSource.Gps,
        RideLocationSource.Browser -> "Current location"

        RideLocationSource.Approximate -> "Approximate location"
        RideLocationSource.Manual -> "Manual location"
        RideLocationSource.Unavailable -> "Current location"
    }
}

/**
 * Checks run in order: resolving wins even when a location exists, and a location wins over a
 * denied permission. Accuracy is truncated, so 12.7 shows as " ±12m" after the source's label.
 */
internal fun RideLocationState.summaryText(): String {
    return when {
        isResolving -> "Fetching current location..."
        location != null -> buildString {
            append(source.label)
            accuracyMeters?.let { append(" ±").append(it.toInt()).append("m") }
        }

        permissionState == RideLocationPermissionState.Denied -> "Location permission denied. Use manual search."
        statusMessage.isBlank() -> "Location unavailable. Use manual search."
        else -> statusMessage
    }
}
