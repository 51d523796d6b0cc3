/*
 * Forwards an online or offline toggle unchanged to toggleOnline, passing each argument under the
 * same name. It adds no checks or state changes of its own. Any behaviour involving location,
 * driver access or the repository belongs to toggleOnline.
 */
package com.peltarix.welnelio.composeapp.ride

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue

import com.peltarix.welnelio.composeapp.network.DriverBackend

internal suspend fun handleOnlineToggle(
    online: Boolean,
    locationController: RideLocationController,
    baseLocation: MutableState<RideLatLng?>,
    locationState: State<RideLocationState>,
    errorMessage: MutableState<String?>,
    access: MutableState<DriverAccessSnapshot?>,
    repository: RideRepository,
    meKey: String,
    accountKey: String,
    baseLocationQuery: MutableState<TextFieldValue>,
    isOnline: MutableState<Boolean>,
    infoMessage: MutableState<String?>,
    backend: DriverBackend,
    loading: MutableState<Boolean>,
    dashboard: MutableState<DriverDashboardSnapshot?>,
    selectedRideMode: MutableState<RideMode?>,
    openApplicationFlow: MutableState<Boolean>
) {
    // This is a suspend call, so the handler returns only after toggleOnline has finished, and any
    // state it writes is already set.
    toggleOnline(
        online = online,
        locationController = locationController,
        baseLocation = baseLocation,
        locationState = locationState,
        errorMessage = errorMessage,
        access = access,
        repository = repository,
        meKey = meKey,
        accountKey = accountKey,
        baseLocationQuery = baseLocationQuery,
        isOnline = isOnline,
        infoMessage = infoMessage,
        backend = backend,
        loading = loading,
        dashboard = dashboard,
        selectedRideMode = selectedRideMode,
        openApplicationFlow = openApplicationFlow
    )
}
