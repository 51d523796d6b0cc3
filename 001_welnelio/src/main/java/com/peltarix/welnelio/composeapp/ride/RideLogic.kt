/*
 * Builds a route preview between two coordinates and prices it from a vehicle class's rates.
 * estimateRideRoute measures great-circle distance with haversineKm, derives a duration at an
 * assumed 26 km/h, builds a five-point bent path, and passes distance and duration to
 * calculateRideFare. Money is rounded to hundredths and distance to tenths before it is returned.
 * routeSummaryText turns a preview into display text.
 */
package com.peltarix.welnelio.composeapp.ride

import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Fare = (base + distance + time) * surge (at least 1.0), never below the class minimum fare.
 */
fun calculateRideFare(
    vehicleClass: RideVehicleClass,
    distanceKm: Double,
    durationMin: Int,
    surgeMultiplier: Double = vehicleClass.surgeMultiplier
): RideFareQuote {
    // Negative distance or duration is clamped to zero before being multiplied by the class rates.
    val safeDistance = distanceKm.coerceAtLeast(0.0)
    val safeDuration = durationMin.coerceAtLeast(0)
    val baseFare = vehicleClass.baseFare
    val distanceFare = safeDistance * vehicleClass.perKmFare
    val timeFare = safeDuration * vehicleClass.perMinFare
    // A surge below 1.0 is priced as 1.0, but the quote reports the unclamped value, so a 0.8
    // argument charges 1.0 and still shows 0.8.
    val rawTotal = (baseFare + distanceFare + timeFare) * surgeMultiplier.coerceAtLeast(1.0)
    // Parts are summed before rounding, so the rounded parts may not add up exactly to
    // estimatedTotal.
    val total = max(vehicleClass.minimumFare, rawTotal)

    return RideFareQuote(
        baseFare = roundMoney(baseFare),
        distanceFare = roundMoney(distanceFare),
        timeFare = roundMoney(timeFare),
        surgeMultiplier = roundMultiplier(surgeMultiplier),
        estimatedTotal = roundMoney(total),
        distanceKm = roundDistance(safeDistance),
        durationMin = safeDuration
    )
}

fun estimateRideRoute(
    pickup: RideLatLng,
    destination: RideLatLng,
    vehicleClass: RideVehicleClass
): RideRoutePreview {
    val distanceKm = haversineKm(pickup, destination)
    // For 13 km, 13 / 26 * 60 = 30 min; 1 km gives 2.3, which rounds to 2 and is raised to the
    // 5-minute floor.
    val durationMin = max(5, ((distanceKm / 26.0) * 60.0).roundToInt())
    val points = buildRoutePolyline(pickup, destination)
    // The fare uses the unrounded distance, while the preview shows the rounded one.
    return RideRoutePreview(
        points = points,
        distanceKm = roundDistance(distanceKm),
        durationMin = durationMin,
        fare = calculateRideFare(vehicleClass, distanceKm, durationMin),
        routePolyline = buildPolylinePreview(points)
    )
}

fun haversineKm(a: RideLatLng, b: RideLatLng): Double {
    val earthRadiusKm = 6_371.0
    val dLat = (b.lat - a.lat).toRadians()
    val dLng = (b.lng - a.lng).toRadians()
    val lat1 = a.lat.toRadians()
    val lat2 = b.lat.toRadians()
    val hav = sin(dLat / 2).pow(2) + sin(dLng / 2).pow(2) * cos(lat1) * cos(lat2)
    // Clamping 1 - hav at zero stops rounding error for nearly antipodal points from feeding sqrt
    // a negative value.
    return earthRadiusKm * 2 * atan2(sqrt(hav), sqrt((1 - hav).coerceAtLeast(0.0)))
}

/**
 * Rounds to two decimals, e.g. 18.756 becomes 18.76.
 */
fun roundMoney(value: Double): Double = (value * 100.0).roundToInt() / 100.0

fun roundDistance(value: Double): Double = (value * 10.0).roundToInt() / 10.0

fun roundMultiplier(value: Double): Double = (value * 100.0).roundToInt() / 100.0

/**
 * Each point becomes "lat:lng", joined by "|", e.g. "1.0:2.0|1.5:2.5".
 */
fun buildRoutePolyline(points: List<RideRoutePoint>): String =
    points.joinToString("|") { "${it.lat}:${it.lng}" }

fun buildPolylinePreview(points: List<RideRoutePoint>): String =
    buildRoutePolyline(points)

/**
 * The endpoints are kept exactly. The three middle points add fixed offsets, so identical
 * endpoints still give a small visible bend.
 */
fun buildRoutePolyline(pickup: RideLatLng, destination: RideLatLng): List<RideRoutePoint> {
    val deltaLat = destination.lat - pickup.lat
    val deltaLng = destination.lng - pickup.lng
    val bendLat = deltaLat * 0.32
    val bendLng = deltaLng * 0.18
    return listOf(
        RideRoutePoint(pickup.lat, pickup.lng),
        RideRoutePoint(
            lat = pickup.lat + bendLat * 0.45,
            lng = pickup.lng + bendLng + 0.0012
        ),
        RideRoutePoint(
            lat = pickup.lat + deltaLat * 0.58 + 0.001,
            lng = pickup.lng + deltaLng * 0.42 - 0.0008
        ),
        RideRoutePoint(
            lat = destination.lat - bendLat * 0.32,
            lng = destination.lng - bendLng * 0.12
        ),
        RideRoutePoint(destination.lat, destination.lng)
    )
}

/**
 * A null route yields fallback text; otherwise, e.g., "12.3 km | 28 min".
 */
fun routeSummaryText(route: RideRoutePreview?): String = when {
    route == null -> "Preview unavailable"
    else -> "${route.distanceKm} km | ${route.durationMin} min"
}

/**
 * Converts degrees to radians for haversineKm.
 */
private fun Double.toRadians(): Double = this * PI / 180.0
