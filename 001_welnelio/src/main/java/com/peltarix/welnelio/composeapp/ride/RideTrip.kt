/*
 * Holds one ride request as a single immutable record covering rider, pickup and destination,
 * vehicle class, payment, lifecycle and dispatch state, assigned driver, fares, stage timestamps,
 * rating, live location and chat.
 */
package com.peltarix.welnelio.composeapp.ride

/**
 * A new trip needs only its ids, rider name, places, vehicle class and payment method; it starts
 * as Requested and Searching with a surge multiplier of 1.0, and each later stage timestamp, the
 * driver and finalFare stay null until set, usually through copy().
 */
data class RideTrip(
    val rideId: String,
    val riderId: String,
    val riderName: String,
    val riderPhotoUrl: String? = null,
    val pickup: RidePlace,
    val destination: RidePlace,
    val vehicleClassId: String,
    val paymentMethod: RidePaymentMethod,
    val state: RideTripState = RideTripState.Requested,
    val dispatchState: RideDispatchState = RideDispatchState.Searching,
    val driver: RideDriver? = null,
    val notes: String = "",
    val route: RideRoutePreview? = null,
    val estimatedFare: Double = 0.0,
    val finalFare: Double? = null,
    val surgeMultiplier: Double = 1.0,
    val requestedAt: Long = 0L,
    val matchExpiresAt: Long? = null,
    val matchedAt: Long? = null,
    val acceptedAt: Long? = null,
    val arrivingAt: Long? = null,
    val startedAt: Long? = null,
    val completedAt: Long? = null,
    val ratedAt: Long? = null,
    val cancelledAt: Long? = null,
    val cancelledReason: String? = null,
    val riderRating: Int? = null,
    val riderReview: String? = null,
    val liveLocationPath: String? = null,
    val driverLocation: RideLatLng? = null,
    val chatId: String? = null,
    val statusMessage: String = "",
    val lastUpdatedAt: Long = 0L
)
