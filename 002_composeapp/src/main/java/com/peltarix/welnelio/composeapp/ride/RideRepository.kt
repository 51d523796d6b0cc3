/*
 * Exposes ride operations as suspend calls. Each public method builds a JSON object from its
 * arguments, turns it into a string, and passes it to client.callFunction along with a function
 * constant and the idToken. It then maps fields of the response into ride model types. The class
 * keeps no mutable state: riderId goes into the requestRide and loadHistory payloads, and idToken
 * goes with every call unchanged. Private toJson extensions give places, route previews and fare
 * quotes one nested shape, so quote and request payloads describe places the same way. requestRide
 * takes a RidePreviewBundle, the type quoteRide returns, and echoes its dispatchState.
 */
package com.peltarix.welnelio.composeapp.ride

import com.peltarix.welnelio.composeapp.network.FirebaseRestClient
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

/**
 * Both fields are fixed at construction. idToken may be null and is forwarded as is to every
 * callFunction call, so one instance serves one rider and one token.
 */
class RideRepository(
    private val client: FirebaseRestClient,
    private val riderId: String,
    private val idToken: String?,
) {
    suspend fun autocomplete(query: String, bias: RideLatLng? = null): List<RideAddressSuggestion> {
        // A blank query returns an empty list without a network call. For example, "   " gives no
        // suggestions, while " main st " is sent as "main st".
        if (query.isBlank()) return emptyList()
        val payload = buildJsonObject {
            put("query", JsonPrimitive(query.trim()))
            // The bias coordinates are left out entirely when no bias is given, rather than sent
            // as nulls.
            if (bias != null) {
                put("biasLat", JsonPrimitive(bias.lat))
                put("biasLng", JsonPrimitive(bias.lng))
            }
        }.toString()
        val response = client.callFunction(RideFunctionAutocomplete, payload, idToken)
        // Entries in "suggestions" that are not JSON objects are skipped by mapNotNull instead of
        // failing the whole result.
        return jsonObject(response).array("suggestions").mapNotNull { it as? JsonObject }.map { it.toSuggestion() }
    }

    suspend fun quoteRide(
        pickup: RidePlace,
        destination: RidePlace,
        vehicleClassId: String,
    ): RidePreviewBundle {
        val payload = buildJsonObject {
            put("pickup", pickup.toJson())
            put("destination", destination.toJson())
            put("vehicleClassId", JsonPrimitive(vehicleClassId))
        }.toString()
        val response = client.callFunction(RideFunctionQuote, payload, idToken)
        val root = jsonObject(response)
        return RidePreviewBundle(
            route = root.obj("route").toRideRoute(),
            staticMapUrl = root.string("staticMapUrl"),
            googleMapsUrl = root.string("googleMapsUrl"),
            nearbyDrivers = root.array("nearbyDrivers").mapNotNull { it as? JsonObject }.map { it.toRideDriver() },
            dispatchState = RideDispatchState.fromWireValue(root.string("dispatchState")),
            requestId = root.string("requestId").ifBlank { null },
        )
    }

    /**
     * Pickup, destination and the other rider choices come from draft. Route data comes from the
     * route parameter, not from preview.route, and only dispatchState is taken from preview.
     */
    suspend fun requestRide(
        draft: RideRequestDraft,
        preview: RidePreviewBundle,
        route: RideRoutePreview,
    ): RideTrip {
        val payload = buildJsonObject {
            put("riderId", JsonPrimitive(riderId))
            put("pickup", draft.pickup.toJson())
            put("destination", draft.destination.toJson())
            put("vehicleClassId", JsonPrimitive(draft.vehicleClassId))
            put("paymentMethodId", JsonPrimitive(draft.paymentMethodId))
            put("notes", JsonPrimitive(draft.notes))
            put("riderShareLiveLocation", JsonPrimitive(draft.riderShareLiveLocation))
            put("riderShareTripStatus", JsonPrimitive(draft.riderShareTripStatus))
            // riderContact is added only when it is present and not blank. The other draft fields,
            // notes included, are always sent even when empty.
            draft.riderContact?.takeIf(String::isNotBlank)?.let { put("riderContact", JsonPrimitive(it)) }
            put("route", route.toJson())
            put("dispatchState", JsonPrimitive(preview.dispatchState.wireValue))
        }.toString()
        val response = client.callFunction(RideFunctionRequest, payload, idToken)
        return jsonObject(response).obj("ride").toRideTrip()
    }

    suspend fun loadRide(rideId: String): RideTrip? {
        // A blank id returns null with no call, so callers get the same result as for a ride that
        // does not exist.
        if (rideId.isBlank()) return null
        val payload = buildJsonObject { put("rideId", JsonPrimitive(rideId)) }.toString()
        val response = client.callFunction(RideFunctionLoadRide, payload, idToken)
        val root = jsonObject(response)
        // When the response has no "ride" object, the method returns null rather than throwing.
        val ride = root.objOrNull("ride")?.toRideTrip() ?: return null
        val driverLocation = root.objOrNull("driverLocation")?.let { RideLatLng(it.double("lat"), it.double("lng")) }
        // A top-level driverLocation replaces the one inside the ride. If it is absent, the ride's
        // own location is kept.
        return ride.copy(driverLocation = driverLocation ?: ride.driverLocation)
    }

    /**
     * The radius goes out as a plain number in kilometres and defaults to 8.0 when not given.
     */
    suspend fun loadNearbyDrivers(pickup: RideLatLng, radiusKm: Double = 8.0): List<RideDriver> {
        val payload = buildJsonObject {
            put("lat", JsonPrimitive(pickup.lat))
            put("lng", JsonPrimitive(pickup.lng))
            put("radiusKm", JsonPrimitive(radiusKm))
        }.toString()
        val response = client.callFunction(RideFunctionNearbyDrivers, payload, idToken)
        return jsonObject(response).array("drivers").mapNotNull { it as? JsonObject }.map { it.toRideDriver() }
    }

    suspend fun loadHistory(): List<RideTrip> {
        val payload = buildJsonObject { put("riderId", JsonPrimitive(riderId)) }.toString()
        val response = client.callFunction(RideFunctionLoadHistory, payload, idToken)
        return jsonObject(response).array("trips").mapNotNull { it as? JsonObject }.map { it.toRideTrip() }
    }

    /**
     * The state goes out as its wireValue. A null or blank note or driverId is left out of the
     * payload, not sent empty.
     */
    suspend fun updateRideState(rideId: String, state: RideTripState, note: String? = null, driverId: String? = null): RideTrip {
        val payload = buildJsonObject {
            put("rideId", JsonPrimitive(rideId))
            put("state", JsonPrimitive(state.wireValue))
            note?.takeIf(String::isNotBlank)?.let { put("note", JsonPrimitive(it)) }
            driverId?.takeIf(String::isNotBlank)?.let { put("driverId", JsonPrimitive(it)) }
        }.toString()
        val response = client.callFunction(RideFunctionUpdateState, payload, idToken)
        return jsonObject(response).obj("ride").toRideTrip()
    }

    suspend fun acceptRide(rideId: String, driverId: String): RideTrip {
        val payload = buildJsonObject {
            put("rideId", JsonPrimitive(rideId))
            put("driverId", JsonPrimitive(driverId))
        }.toString()
        val response = client.callFunction(RideFunctionAcceptRide, payload, idToken)
        return jsonObject(response).obj("ride").toRideTrip()
    }

    suspend fun rateRide(rideId: String, rating: Int, review: String): RideTrip {
        val payload = buildJsonObject {
            put("rideId", JsonPrimitive(rideId))
            put("rating", JsonPrimitive(rating))
            put("review", JsonPrimitive(review))
        }.toString()
        val response = client.callFunction(RideFunctionRateRide, payload, idToken)
        return jsonObject(response).obj("ride").toRideTrip()
    }

    /**
     * Nothing is returned and the response is ignored. The vehicle fields are always sent, so
     * leaving them out sends "standard" and empty strings.
     */
    suspend fun updateDriverAvailability(
        driverId: String,
        online: Boolean,
        available: Boolean,
        latLng: RideLatLng? = null,
        vehicleClassId: String = "standard",
        vehicleName: String = "",
        plateNumber: String = "",
        color: String = "",
    ) {
        val payload = buildJsonObject {
            put("driverId", JsonPrimitive(driverId))
            put("online", JsonPrimitive(online))
            put("available", JsonPrimitive(available))
            put("vehicleClassId", JsonPrimitive(vehicleClassId))
            put("vehicleName", JsonPrimitive(vehicleName))
            put("plateNumber", JsonPrimitive(plateNumber))
            put("color", JsonPrimitive(color))
            // Coordinates are added only when a position is given. An availability change alone
            // sends no lat and lng.
            latLng?.let {
                put("lat", JsonPrimitive(it.lat))
                put("lng", JsonPrimitive(it.lng))
            }
        }.toString()
        client.callFunction(RideFunctionDriverAvailability, payload, idToken)
    }

    suspend fun updateDriverLocation(
        driverId: String,
        location: RideLatLng,
        heading: Double? = null,
        speed: Double? = null,
        accuracy: Double? = null,
        tripId: String? = null,
    ) {
        // Only driverId and the coordinates are required. heading, speed and accuracy are added
        // only when not null, and tripId only when not blank. The call's response is discarded.
        val payload = buildJsonObject {
            put("driverId", JsonPrimitive(driverId))
            put("lat", JsonPrimitive(location.lat))
            put("lng", JsonPrimitive(location.lng))
            heading?.let { put("heading", JsonPrimitive(it)) }
            speed?.let { put("speed", JsonPrimitive(it)) }
            accuracy?.let { put("accuracy", JsonPrimitive(it)) }
            tripId?.takeIf(String::isNotBlank)?.let { put("tripId", JsonPrimitive(it)) }
        }.toString()
        client.callFunction(RideFunctionDriverLocation, payload, idToken)
    }

    /**
     * The amount is sent as a JSON number built from the Double, and the server's updated ride is
     * returned.
     */
    suspend fun finalizeFare(rideId: String, processor: String, amount: Double, methodId: String): RideTrip {
        val payload = buildJsonObject {
            put("rideId", JsonPrimitive(rideId))
            put("processor", JsonPrimitive(processor))
            put("amount", JsonPrimitive(amount))
            put("methodId", JsonPrimitive(methodId))
        }.toString()
        val response = client.callFunction(RideFunctionFinalizeFare, payload, idToken)
        return jsonObject(response).obj("ride").toRideTrip()
    }

    /**
     * Shared by quoteRide and requestRide. placeId is left out when null or blank, and lat and lng
     * are left out when the place has no coordinates.
     */
    private fun RidePlace.toJson() = buildJsonObject {
        put("label", JsonPrimitive(label))
        put("address", JsonPrimitive(address))
        placeId?.takeIf(String::isNotBlank)?.let { put("placeId", JsonPrimitive(it)) }
        latLng?.let {
            put("lat", JsonPrimitive(it.lat))
            put("lng", JsonPrimitive(it.lng))
        }
    }

    private fun RideRoutePreview.toJson() = buildJsonObject {
        put("distanceKm", JsonPrimitive(distanceKm))
        put("durationMin", JsonPrimitive(durationMin))
        put("routePolyline", JsonPrimitive(routePolyline))
        // Blank map URLs are left out, and fare is nested only when present. points is always sent
        // as an array, which is empty for a route with no points.
        staticMapUrl.takeIf(String::isNotBlank)?.let { put("staticMapUrl", JsonPrimitive(it)) }
        googleMapsUrl.takeIf(String::isNotBlank)?.let { put("googleMapsUrl", JsonPrimitive(it)) }
        fare?.let { put("fare", it.toJson()) }
        put("points", buildJsonArray {
            points.forEach { point ->
                add(
                    buildJsonObject {
                        put("lat", JsonPrimitive(point.lat))
                        put("lng", JsonPrimitive(point.lng))
                    }
                )
            }
        })
    }

    /**
     * Every fare component is copied as a number. estimatedTotal is sent as stored, not recomputed
     * from the parts and surgeMultiplier.
     */
    private fun RideFareQuote.toJson() = buildJsonObject {
        put("baseFare", JsonPrimitive(baseFare))
        put("distanceFare", JsonPrimitive(distanceFare))
        put("timeFare", JsonPrimitive(timeFare))
        put("surgeMultiplier", JsonPrimitive(surgeMultiplier))
        put("estimatedTotal", JsonPrimitive(estimatedTotal))
        put("distanceKm", JsonPrimitive(distanceKm))
        put("durationMin", JsonPrimitive(durationMin))
    }
}
