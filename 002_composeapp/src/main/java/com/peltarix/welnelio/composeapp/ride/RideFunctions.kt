/*
 * Drives the ride screens' backend work. Each function calls the driver backend or the ride
 * repository and writes the answer into the Compose state holders it is given, and the screen
 * recomposes from those. Failures become text in errorMessage, except in refreshAccess and the
 * demo automation, which let exceptions propagate. toggleOnline ends by calling refreshDashboard,
 * so both follow the same loading, error and mode rules.
 */
package com.peltarix.welnelio.composeapp.ride

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue
import com.peltarix.welnelio.composeapp.network.DriverBackend
import com.peltarix.welnelio.composeapp.network.backendUrl
import kotlinx.coroutines.delay

/** The public status page of a ride (the backend's rideStatus function). */
fun rideStatusUrl(rideId: String): String = backendUrl("https://cloud-endpoints.example/$RideFunctionPublicStatus?rideId=$rideId")

/**
 * The root locale keeps the decimal point a dot whatever the device language; lat 1.5 and lng
 * -2.25 give "1.50000, -2.25000".
 */
internal fun RideLatLng.label(): String = "%.5f, %.5f".format(java.util.Locale.ROOT, lat, lng)

/**
 * Reloads the driver dashboard: access, requests, current trip, history, the online flag and the
 * base location (when none is set yet). Driver mode stays only while the account may drive.
 */
suspend fun refreshDashboard(
    backend: DriverBackend,
    accountKey: String,
    loading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    dashboard: MutableState<DriverDashboardSnapshot?>,
    access: MutableState<DriverAccessSnapshot?>,
    selectedRideMode: MutableState<RideMode?>,
    isOnline: MutableState<Boolean>,
    baseLocation: MutableState<RideLatLng?>,
    baseLocationQuery: MutableState<TextFieldValue>,
    openApplicationFlow: MutableState<Boolean>,
) {
    // loading is set before the call and cleared in finally, so it resets on both success and
    // failure. errorMessage is only written on failure and is never cleared here.
    loading.value = true
    try {
        val snapshot = backend.loadDashboard()
        dashboard.value = snapshot
        access.value = snapshot.access
        val profile = snapshot.access.profile
        isOnline.value = profile?.online ?: false
        // A base location the user already chose is kept; only an empty one is filled from the
        // profile, with its label as the query text.
        if (baseLocation.value == null) {
            profile?.currentLocation?.let { location ->
                baseLocation.value = location
                baseLocationQuery.value = TextFieldValue(location.label())
            }
        }
        // The mode is chosen in this order: the current selection, then the mode kept for the
        // account, then the backend's active mode. An account that cannot drive is forced to Rider
        // whatever was chosen.
        val mode = selectedRideMode.value ?: RideModeStore.loadRideMode(accountKey) ?: snapshot.access.activeRideMode
        selectedRideMode.value = if (snapshot.access.canDrive) mode else RideMode.Rider
        if (snapshot.access.isPending) openApplicationFlow.value = false
    } catch (e: Exception) {
        errorMessage.value = e.message ?: "Could not load the driver dashboard"
    } finally {
        loading.value = false
    }
}

/** Switches between rider and driver on the backend, keeps the choice for the account, then reports it. */
suspend fun changeMode(
    accountKey: String,
    selectedRideMode: MutableState<RideMode?>,
    backend: DriverBackend,
    access: MutableState<DriverAccessSnapshot?>,
    targetMode: RideMode,
    onModeChanged: (RideMode) -> Unit = {},
    onDashboardRefresh: () -> Unit = {},
    errorMessage: MutableState<String?>? = null,
) {
    // The error is cleared first, so a stale message does not outlive a successful switch.
    errorMessage?.value = null
    try {
        val updated = backend.setActiveRideMode(targetMode)
        access.value = updated
        // The backend's answer, not targetMode, becomes both the selection and the kept choice, so
        // the state follows whatever mode the backend reports.
        selectedRideMode.value = updated.activeRideMode
        RideModeStore.saveRideMode(accountKey, updated.activeRideMode)
        // The callbacks run only after the backend and store calls have succeeded; on failure,
        // every state except the error stays as it was.
        onModeChanged(updated.activeRideMode)
        onDashboardRefresh()
    } catch (e: Exception) {
        errorMessage?.value = e.message ?: "Could not switch mode"
    }
}

/** Reloads the access alone; the kept mode applies while the account may use it. */
suspend fun refreshAccess(
    driverBackend: DriverBackend,
    accountKey: String,
    driverAccess: MutableState<DriverAccessSnapshot?>,
    selectedRideMode: MutableState<RideMode?>,
) {
    // There is no try here: a failed load throws to the caller and leaves both states unchanged.
    val snapshot = driverBackend.loadAccess()
    driverAccess.value = snapshot
    // Unlike refreshDashboard, this ignores the current selection and uses the stored mode, else
    // the backend's.
    val kept = RideModeStore.loadRideMode(accountKey) ?: snapshot.activeRideMode
    selectedRideMode.value = if (snapshot.canDrive) kept else RideMode.Rider
}

/** Goes online (available at the base location, with the approved vehicle) or offline, then reloads the dashboard. */
internal suspend fun toggleOnline(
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
    openApplicationFlow: MutableState<Boolean>,
) {
    errorMessage.value = null
    // The chosen base location wins over the device location. When either exists, it is also set
    // as the manual location, labelled with the query text, or with null when that text is blank.
    val location = baseLocation.value ?: locationState.value.location
    location?.let { locationController.setManualLocation(it, baseLocationQuery.value.text.ifBlank { null }) }
    // The vehicle comes from the approved profile, then from the application, then from an empty
    // DriverVehicleInfo.
    val vehicle = access.value?.profile?.vehicle ?: access.value?.application?.vehicleInfo ?: DriverVehicleInfo()
    try {
        // driverId falls back to accountKey when meKey is blank. Only a Bike is sent as bike, and
        // every other type as standard. A blank brand with model "X1" gives the vehicleName "X1".
        repository.updateDriverAvailability(
            driverId = meKey.ifBlank { accountKey },
            online = online,
            available = online,
            latLng = location,
            vehicleClassId = if (vehicle.vehicleType == DriverVehicleType.Bike) "bike" else "standard",
            vehicleName = listOf(vehicle.brand, vehicle.model).filter { it.isNotBlank() }.joinToString(" "),
            plateNumber = vehicle.licensePlate,
            color = vehicle.color,
        )
        isOnline.value = online
        infoMessage.value = if (online) "You are online." else "You are offline."
    } catch (e: Exception) {
        errorMessage.value = e.message ?: "Could not change availability"
        // A failed update returns early, so the dashboard is not reloaded and isOnline keeps its
        // old value.
        return
    }
    // The reload sets isOnline again from the profile, so the backend's view replaces the value
    // just set.
    refreshDashboard(backend, accountKey, loading, errorMessage, dashboard, access, selectedRideMode, isOnline, baseLocation, baseLocationQuery, openApplicationFlow)
}

/** The demo driver takes the ride and drives it through arriving and in progress to completed. */
suspend fun runDemoDriverAutomation(repository: RideRepository, ride: RideTrip, demoDriverId: String) {
    // Timeline: the ride is accepted after 1.5 s, then one state follows every 2 s, finishing
    // about 7.5 s in. delay is cancellable, so cancelling the coroutine stops the run.
    delay(1500)
    repository.acceptRide(ride.rideId, demoDriverId)
    for (state in listOf(RideTripState.Arriving, RideTripState.InProgress, RideTripState.Completed)) {
        delay(2000)
        // Each step rereads the ride and stops when the ride is gone or cancelled, so a cancelled
        // ride never moves on to a later state.
        val current = repository.loadRide(ride.rideId) ?: return
        if (current.state == RideTripState.Cancelled) return
        repository.updateRideState(ride.rideId, state, "Demo driver", demoDriverId)
    }
}

/** What the map shows for a trip, or for a quote before any trip. */
internal fun rideMapSnapshot(trip: RideTrip?, quote: RidePreviewBundle?, pickup: RidePlace?, destination: RidePlace?): RideMapSnapshot {
    // The trip's route wins over the quote's, and each map URL falls back to the quote's own URL
    // when the route's is blank. Pickup and destination come from the trip, else from the
    // arguments. driverLocation prefers the live location over the driver's stored position. With
    // neither trip nor quote, every text is empty and the distance and duration are 0.
    val route = trip?.route ?: quote?.route
    return RideMapSnapshot(
        imageUrl = route?.staticMapUrl.orEmpty().ifBlank { quote?.staticMapUrl.orEmpty() },
        openMapsUrl = route?.googleMapsUrl.orEmpty().ifBlank { quote?.googleMapsUrl.orEmpty() },
        pickupLabel = (trip?.pickup ?: pickup)?.label.orEmpty(),
        destinationLabel = (trip?.destination ?: destination)?.label.orEmpty(),
        driverLabel = trip?.driver?.let { "${it.displayName} · ${it.vehicleName} ${it.plateNumber}".trim() }.orEmpty(),
        statusLabel = trip?.state?.wireValue.orEmpty(),
        distanceKm = route?.distanceKm ?: 0.0,
        durationMin = route?.durationMin ?: 0,
        pickupLocation = (trip?.pickup ?: pickup)?.latLng,
        destinationLocation = (trip?.destination ?: destination)?.latLng,
        driverLocation = trip?.driverLocation ?: trip?.driver?.latLng,
        routePoints = route?.points.orEmpty().map { RideLatLng(it.lat, it.lng) },
    )
}
