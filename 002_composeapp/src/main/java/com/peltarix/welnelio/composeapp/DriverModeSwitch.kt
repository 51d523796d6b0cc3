/*
 * Switches to driver mode by delegating to changeMode with RideMode.Driver fixed as the target
 * mode.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.network.DriverBackend
import com.peltarix.welnelio.composeapp.ride.DriverAccessSnapshot
import com.peltarix.welnelio.composeapp.ride.RideMode
import com.peltarix.welnelio.composeapp.ride.changeMode

/**
 * The expression body returns whatever changeMode returns, so callers see the same result type.
 */
suspend fun switchToDriverMode(
    accountKey: String,
    selectedRideMode: MutableState<RideMode?>,
    driverBackend: DriverBackend,
    driverAccess: MutableState<DriverAccessSnapshot?>
) = changeMode(accountKey, selectedRideMode, driverBackend, driverAccess, RideMode.Driver)
