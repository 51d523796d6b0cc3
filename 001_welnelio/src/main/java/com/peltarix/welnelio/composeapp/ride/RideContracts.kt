/*
 * Collects the shared string keys for rides: storage collection and path names, ride lifecycle and
 * dispatch status values, remote function names, and two timing values in milliseconds.
 */
package com.peltarix.welnelio.composeapp.ride

const val RideRequestsCollection = "ride_requests"
const val RideTripsCollection = "ride_trips"
const val RideDriversCollection = "ride_drivers"
const val RideLiveLocationPath = "ride_live_locations"
/**
 * Ride state values are lowercase text, and RideStateCancelled and RideDispatchCancelled are the
 * same string, so a bare "cancelled" does not show which of the two fields it came from.
 */
const val RideStateRequested = "requested"
const val RideStateAccepted = "accepted"
const val RideStateArriving = "arriving"
const val RideStateInProgress = "in_progress"
const val RideStateCompleted = "completed"
const val RideStateRated = "rated"
const val RideStateCancelled = "cancelled"
const val RideStateExpired = "expired"

/**
 * These are the same strings as the wire values in RideDispatchState, so raw strings and the
 * parsed enum agree.
 */
const val RideDispatchSearching = "searching"
const val RideDispatchMatched = "matched"
const val RideDispatchNoDriverFound = "no_driver_found"
const val RideDispatchTimedOut = "timed_out"
const val RideDispatchCancelled = "cancelled"

const val RideFunctionAutocomplete = "rideAutocomplete"
const val RideFunctionQuote = "quoteRide"
const val RideFunctionRequest = "requestRide"
const val RideFunctionLoadRide = "loadRide"
const val RideFunctionLoadHistory = "loadRideHistory"
const val RideFunctionNearbyDrivers = "loadNearbyDrivers"
const val RideFunctionAcceptRide = "acceptRide"
const val RideFunctionUpdateState = "updateRideState"
const val RideFunctionRateRide = "rateRide"
const val RideFunctionDriverAvailability = "updateDriverAvailability"
const val RideFunctionDriverLocation = "updateDriverLocation"
const val RideFunctionFinalizeFare = "finalizeFare"
const val RideFunctionPublicStatus = "rideStatus"

/**
 * 30_000 ms is 30 seconds, held as a Long.
 */
const val RideMatchTimeoutMs = 30_000L
/**
 * 2_500 ms is 2.5 seconds.
 */
const val RideLiveLocationWriteIntervalMs = 2_500L
