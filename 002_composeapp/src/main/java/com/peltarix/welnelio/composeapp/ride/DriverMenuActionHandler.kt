/*
 * Turns one driver menu selection into its effect. Mode switches go through changeMode with a
 * fixed target mode, and the application items raise the openApplicationFlow flag. Support opens a
 * mail link, and Refresh reloads dashboard state through refreshDashboard. The function takes
 * every state holder that either helper needs, so callers pass all of them for any action.
 */
package com.peltarix.welnelio.composeapp.ride

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.input.TextFieldValue

import com.peltarix.welnelio.composeapp.network.DriverBackend

internal suspend fun handleDriverMenuAction(
    action: DriverMenuAction,
    uriHandler: UriHandler,
    accountKey: String,
    selectedRideMode: MutableState<RideMode?>,
    backend: DriverBackend,
    onModeChanged: (RideMode) -> Unit,
    onDashboardRefresh: () -> Unit,
    access: MutableState<DriverAccessSnapshot?>,
    errorMessage: MutableState<String?>,
    openApplicationFlow: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    dashboard: MutableState<DriverDashboardSnapshot?>,
    isOnline: MutableState<Boolean>,
    baseLocation: MutableState<RideLatLng?>,
    baseLocationQuery: MutableState<TextFieldValue>
) {
    when (action) {
        // Both switch actions share changeMode and differ only in targetMode; the mode and refresh
        // callbacks are passed on unchanged.
        DriverMenuAction.SwitchToRider -> changeMode(
            accountKey = accountKey,
            selectedRideMode = selectedRideMode,
            backend = backend,
            onModeChanged = onModeChanged,
            onDashboardRefresh = onDashboardRefresh,
            access = access,
            errorMessage = errorMessage,
            targetMode = RideMode.Rider
        )
        DriverMenuAction.SwitchToDriver -> changeMode(
            accountKey = accountKey,
            selectedRideMode = selectedRideMode,
            backend = backend,
            onModeChanged = onModeChanged,
            onDashboardRefresh = onDashboardRefresh,
            access = access,
            errorMessage = errorMessage,
            targetMode = RideMode.Driver
        )
        // Resubmitting and becoming a driver have the same effect here: each only sets
        // openApplicationFlow to true for whatever reads that flag.
        DriverMenuAction.ResubmitApplication -> openApplicationFlow.value = true
        DriverMenuAction.BecomeADriver -> openApplicationFlow.value = true
        // Hands a mailto link to the platform URI handler, which opens a mail client addressed to
        // support.
        DriverMenuAction.OpenSupport -> uriHandler.openUri("mailto:support@rideapp.example")
        // Refresh reuses the same dashboard reload that runs after a ride is accepted.
        DriverMenuAction.Refresh -> refreshDashboard(
            backend = backend,
            accountKey = accountKey,
            loading = loading,
            errorMessage = errorMessage,
            dashboard = dashboard,
            access = access,
            selectedRideMode = selectedRideMode,
            isOnline = isOnline,
            baseLocation = baseLocation,
            baseLocationQuery = baseLocationQuery,
            openApplicationFlow = openApplicationFlow
        )
    }
}
