/*
 * Refreshes a driver's access by handing the backend, account key and both shared Compose state
 * holders straight to refreshAccess, adding no logic of its own.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.network.DriverBackend
import com.peltarix.welnelio.composeapp.ride.DriverAccessSnapshot
import com.peltarix.welnelio.composeapp.ride.RideMode
import com.peltarix.welnelio.composeapp.ride.refreshAccess

suspend fun refreshDriverAccess(
    driverBackend: DriverBackend,
    accountKey: String,
    driverAccess: MutableState<DriverAccessSnapshot?>,
    selectedRideMode: MutableState<RideMode?>
) = refreshAccess(driverBackend, accountKey, driverAccess, selectedRideMode)
