/*
 * Converts JSON text into the ride model objects: address suggestions, drivers, route previews
 * with fares, trips, places and payment methods. jsonObject parses the text, and each to*
 * extension reads fields through small accessors that fall back to empty strings, zero, false or
 * null rather than throwing on missing or mistyped values. toRideTrip builds on toRidePlace,
 * toRidePaymentMethod, toRideDriver and toRideRoute, and toRideRoute uses toRideFare. The only
 * shared state is the one configured Json instance.
 */
package com.peltarix.welnelio.composeapp.ride

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/**
 * isLenient lets parseToJsonElement accept input that strict JSON rejects, such as unquoted keys
 * and values.
 */
private val json = Json {
    ignoreUnknownKeys = true
    isLenient = true
}

/**
 * Throws if the text is not valid JSON or its top level is not an object, so callers must expect
 * an exception here.
 */
internal fun jsonObject(raw: String): JsonObject = json.parseToJsonElement(raw).jsonObject

/**
 * A missing or non-object field becomes an empty object, so nested mappers fall back to their
 * defaults. For example, a trip without "pickup" gets a RidePlace with empty label and address.
 */
internal fun JsonObject.obj(name: String): JsonObject = get(name) as? JsonObject ?: JsonObject(emptyMap())

internal fun JsonObject.objOrNull(name: String): JsonObject? = get(name) as? JsonObject

/**
 * A missing key gives an empty list, but a value that is present and is not an array makes
 * jsonArray throw.
 */
internal fun JsonObject.array(name: String): List<JsonElement> = get(name)?.jsonArray?.toList() ?: emptyList()

/**
 * The primitive's content is used whether or not it was quoted, so 42 reads as "42".
 */
internal fun JsonObject.string(name: String): String = (get(name) as? JsonPrimitive)?.content.orEmpty()

/**
 * Quoted numbers such as "3.5" parse too; anything unparsable or missing gives 0.0.
 */
internal fun JsonObject.double(name: String): Double = (get(name) as? JsonPrimitive)?.content?.toDoubleOrNull() ?: 0.0

private fun JsonObject.jsonInt(name: String): Int = (get(name) as? JsonPrimitive)?.content?.toIntOrNull() ?: 0

private fun JsonObject.jsonLong(name: String): Long = (get(name) as? JsonPrimitive)?.content?.toLongOrNull() ?: 0L

private fun JsonObject.jsonLongOrNull(name: String): Long? = (get(name) as? JsonPrimitive)?.content?.toLongOrNull()

/**
 * toBooleanStrictOrNull accepts only exactly "true" or "false", so "TRUE" or 1 reads as false.
 */
private fun JsonObject.jsonBoolean(name: String): Boolean = (get(name) as? JsonPrimitive)?.content?.toBooleanStrictOrNull() ?: false

internal fun JsonObject.toSuggestion(): RideAddressSuggestion {
    // The address falls back to the raw "label" field, not resolvedLabel, so an entry with only
    // "description" gets that text as its label and an empty address.
    val resolvedLabel = string("label").ifBlank { string("description") }
    return RideAddressSuggestion(
        label = resolvedLabel,
        address = string("address").ifBlank { string("label") },
        latLng = objOrNull("latLng")?.let { RideLatLng(it.double("lat"), it.double("lng")) }
            ?: if (containsKey("lat") && containsKey("lng")) {
                // Flat lat/lng keys are used only when there is no "latLng" object, and only if
                // both keys exist.
                RideLatLng(double("lat"), double("lng"))
            } else {
                null
            },
        placeId = string("placeId").ifBlank { null }
    )
}

/**
 * A rating of 0 or a missing rating becomes 5.0. online and available default to true only when
 * the key is absent; a present but non-boolean value gives false.
 */
internal fun JsonObject.toRideDriver(): RideDriver = RideDriver(
    driverId = string("driverId").ifBlank { string("id") },
    displayName = string("displayName").ifBlank { string("name") },
    avatarUrl = string("avatarUrl").ifBlank { null },
    rating = double("rating").takeIf { it > 0.0 } ?: 5.0,
    etaMinutes = jsonInt("etaMinutes"),
    distanceKm = double("distanceKm"),
    vehicleClassId = string("vehicleClassId").ifBlank { "standard" },
    vehicleName = string("vehicleName"),
    plateNumber = string("plateNumber"),
    color = string("color"),
    latLng = objOrNull("latLng")?.let { RideLatLng(it.double("lat"), it.double("lng")) }
        ?: if (containsKey("lat") && containsKey("lng")) {
            RideLatLng(double("lat"), double("lng"))
        } else {
            null
        },
    online = if (containsKey("online")) jsonBoolean("online") else true,
    available = if (containsKey("available")) jsonBoolean("available") else true,
)

internal fun JsonObject.toRideRoute(): RideRoutePreview = RideRoutePreview(
    points = array("points").mapNotNull { element ->
        (element as? JsonObject)?.let {
            // Array entries that are not objects are dropped.
            RideRoutePoint(lat = it.double("lat"), lng = it.double("lng"))
        }
    },
    distanceKm = double("distanceKm"),
    durationMin = jsonInt("durationMin"),
    fare = objOrNull("fare")?.toRideFare(),
    routePolyline = string("routePolyline"),
    staticMapUrl = string("staticMapUrl"),
    googleMapsUrl = string("googleMapsUrl"),
)

/**
 * A surge multiplier of zero, a negative one or a missing one becomes 1.0.
 */
private fun JsonObject.toRideFare(): RideFareQuote = RideFareQuote(
    baseFare = double("baseFare"),
    distanceFare = double("distanceFare"),
    timeFare = double("timeFare"),
    surgeMultiplier = double("surgeMultiplier").takeIf { it > 0.0 } ?: 1.0,
    estimatedTotal = double("estimatedTotal"),
    distanceKm = double("distanceKm"),
    durationMin = jsonInt("durationMin"),
)

/**
 * finalFare takes the nested "amount" unless it is 0, then tries "finalFare" as a bare number. For
 * example, {"amount":0} gives null and 12.5 gives 12.5.
 */
internal fun JsonObject.toRideTrip(): RideTrip = RideTrip(
    rideId = string("rideId"),
    riderId = string("riderId"),
    riderName = string("riderName"),
    riderPhotoUrl = string("riderPhotoUrl").ifBlank { null },
    pickup = obj("pickup").toRidePlace(),
    destination = obj("destination").toRidePlace(),
    vehicleClassId = string("vehicleClassId").ifBlank { "standard" },
    paymentMethod = obj("paymentMethod").toRidePaymentMethod(),
    state = RideTripState.fromWireValue(string("state")),
    dispatchState = RideDispatchState.fromWireValue(string("dispatchState")),
    driver = objOrNull("driver")?.toRideDriver(),
    notes = string("notes"),
    route = objOrNull("route")?.toRideRoute(),
    estimatedFare = double("estimatedFare"),
    finalFare = objOrNull("finalFare")?.let { it.double("amount") }?.takeIf { it != 0.0 }
        ?: (get("finalFare") as? JsonPrimitive)?.content?.toDoubleOrNull(),
    surgeMultiplier = double("surgeMultiplier").takeIf { it > 0.0 } ?: 1.0,
    requestedAt = jsonLong("requestedAt"),
    matchExpiresAt = jsonLongOrNull("matchExpiresAt"),
    matchedAt = jsonLongOrNull("matchedAt"),
    acceptedAt = jsonLongOrNull("acceptedAt"),
    arrivingAt = jsonLongOrNull("arrivingAt"),
    startedAt = jsonLongOrNull("startedAt"),
    completedAt = jsonLongOrNull("completedAt"),
    ratedAt = jsonLongOrNull("ratedAt"),
    cancelledAt = jsonLongOrNull("cancelledAt"),
    cancelledReason = string("cancelledReason").ifBlank { null },
    riderRating = (get("riderRating") as? JsonPrimitive)?.content?.toIntOrNull(),
    riderReview = string("riderReview").ifBlank { null },
    liveLocationPath = string("liveLocationPath").ifBlank { null },
    driverLocation = objOrNull("driverLocation")?.let {
        // A "driverLocation" object takes precedence over the flat driverLocationLat/Lng pair.
        RideLatLng(it.double("lat"), it.double("lng"))
    } ?: if (containsKey("driverLocationLat") && containsKey("driverLocationLng")) {
        RideLatLng(double("driverLocationLat"), double("driverLocationLng"))
    } else {
        null
    },
    chatId = string("chatId").ifBlank { null },
    statusMessage = string("statusMessage"),
    lastUpdatedAt = jsonLong("lastUpdatedAt"),
)

private fun JsonObject.toRidePlace(): RidePlace = RidePlace(
    label = string("label"),
    address = string("address"),
    latLng = if (containsKey("lat") && containsKey("lng")) {
        // Unlike the other mappers, places prefer flat lat/lng keys over a nested "latLng" object.
        RideLatLng(double("lat"), double("lng"))
    } else {
        objOrNull("latLng")?.let { RideLatLng(it.double("lat"), it.double("lng")) }
    },
    placeId = string("placeId").ifBlank { null },
)

/**
 * An empty payment object, such as one from a missing field, yields the cash defaults.
 */
private fun JsonObject.toRidePaymentMethod(): RidePaymentMethod = RidePaymentMethod(
    id = string("id").ifBlank { "cash" },
    label = string("label").ifBlank { "Cash" },
    subtitle = string("subtitle"),
    provider = string("provider").ifBlank { "cash" },
    isDefault = jsonBoolean("isDefault"),
)
