package com.peltarix.welnelio.composeapp.ride

/**
 * Stores one ride mode per account key; loadRideMode returns null when none is known.
 */
expect object RideModeStore {
    fun loadRideMode(accountKey: String): RideMode?
    fun saveRideMode(accountKey: String, mode: RideMode)
    fun clearRideMode(accountKey: String)
}
