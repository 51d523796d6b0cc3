/*
 * Changes to any RideMode by forwarding the account key, both state holders, the backend and the
 * given mode to changeMode.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.network.DriverBackend
import com.peltarix.welnelio.composeapp.ride.DriverAccessSnapshot
import com.peltarix.welnelio.composeapp.ride.RideMode
import com.peltarix.welnelio.composeapp.ride.changeMode

/**
 * Unlike switchToRiderMode and switchToDriverMode, mode is not fixed.
 */
suspend fun changeRideMode(
    mode: RideMode,
    accountKey: String,
    selectedRideMode: MutableState<RideMode?>,
    driverBackend: DriverBackend,
    driverAccess: MutableState<DriverAccessSnapshot?>
) = changeMode(accountKey, selectedRideMode, driverBackend, driverAccess, mode)
