/*
 * Stand-in for the ride backend's functions. Rides, drivers, applications and ride modes are kept
 * in the database stand-in (Ride/...); routes and fares come from the program's own ride logic
 * (estimateRideRoute); places from Ride/places (seeded). Requested rides are offered to online
 * drivers, an accepted ride gets the rider's and driver's chat, every state change is stamped,
 * completed rides add to the driver's earnings. A driver application stays pending until the
 * stand-in's operator approves it: POST /operator/approveDriver {"uid": ...}, which is not a call
 * the app makes.
 */
package com.peltarix.welnelio.stubs

import com.peltarix.welnelio.composeapp.network.makeChatId
import com.peltarix.welnelio.composeapp.ride.RideLatLng
import com.peltarix.welnelio.composeapp.ride.RidePaymentMethods
import com.peltarix.welnelio.composeapp.ride.RideVehicleCatalog
import com.peltarix.welnelio.composeapp.ride.estimateRideRoute
import com.peltarix.welnelio.composeapp.ride.haversineKm
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class RideStandIn(private val store: JsonTreeStore, private val media: MediaStandIn) {
    fun register(functions: FunctionsStandIn) {
        functions.register("rideAutocomplete", ::autocomplete)
        functions.register("quoteRide", ::quote)
        functions.register("requestRide", ::request)
        functions.register("loadRide") { r -> JSONObject().put("ride", ride(r.optString("rideId"))) }
        functions.register("loadNearbyDrivers") { r -> JSONObject().put("drivers", JSONArray(nearby(RideLatLng(r.optDouble("lat"), r.optDouble("lng")), r.optDouble("radiusKm", 8.0)))) }
        functions.register("loadRideHistory") { r -> JSONObject().put("trips", JSONArray(rides().filter { it.optString("riderId") == r.optString("riderId") })) }
        functions.register("updateRideState", ::updateState)
        functions.register("acceptRide", ::accept)
        functions.register("declineRide", ::decline)
        functions.register("rateRide", ::rate)
        functions.register("finalizeFare", ::finalizeFare)
        functions.register("updateDriverAvailability", ::availability)
        functions.register("updateDriverLocation") { r ->
            val driver = driver(r.getString("driverId"))
            driver.put("latLng", JSONObject().put("lat", r.optDouble("lat")).put("lng", r.optDouble("lng")))
            store.put("Ride/drivers/${key(r.getString("driverId"))}", driver)
            JSONObject().put("ok", true)
        }
        functions.register("loadDriverDashboard") { r -> dashboard(r.getString("uid")) }
        functions.register("setActiveRideMode", ::setMode)
        functions.register("submitDriverApplication", ::submitApplication)
        functions.register("uploadDriverAsset") { r ->
            val uploaded = media.upload(r.put("folder", "driver/${r.optString("folder")}"))
            JSONObject().put("storagePath", uploaded.getString("path")).put("downloadUrl", uploaded.getString("url"))
                .put("fileName", r.optString("fileName")).put("mimeType", r.optString("mimeType"))
        }
    }

    private fun now() = System.currentTimeMillis()
    private fun key(id: String) = id.replace(Regex("[.#$\\[\\]/]"), "_")
    private fun fail(message: String): Nothing = throw StandInError(400, message)

    private fun rides(): List<JSONObject> =
        (store.get("Ride/rides") as? JSONObject)?.let { all -> all.keySet().map { all.getJSONObject(it) } }.orEmpty()
            .sortedByDescending { it.optLong("requestedAt") }

    private fun ride(rideId: String): JSONObject = store.get("Ride/rides/${key(rideId)}") as? JSONObject ?: fail("RIDE_NOT_FOUND")

    private fun save(ride: JSONObject): JSONObject {
        ride.put("lastUpdatedAt", now())
        store.put("Ride/rides/${key(ride.getString("rideId"))}", ride)
        return ride
    }

    private fun driver(id: String): JSONObject = store.get("Ride/drivers/${key(id)}") as? JSONObject
        ?: JSONObject().put("driverId", id).put("displayName", id).put("rating", 5.0).put("online", false).put("available", false)

    private fun latLng(place: JSONObject?): RideLatLng? = place?.let {
        when {
            it.has("lat") && it.has("lng") -> RideLatLng(it.getDouble("lat"), it.getDouble("lng"))
            it.optJSONObject("latLng") != null -> RideLatLng(it.getJSONObject("latLng").getDouble("lat"), it.getJSONObject("latLng").getDouble("lng"))
            else -> null
        }
    }

    /** Places whose label or address holds the query, nearest to the bias first; "lat, lng" text is a place too. */
    private fun autocomplete(request: JSONObject): JSONObject {
        val query = request.optString("query").trim()
        val out = JSONArray()
        Regex("^(-?\\d+(\\.\\d+)?)\\s*,\\s*(-?\\d+(\\.\\d+)?)$").find(query)?.let { m ->
            out.put(JSONObject().put("label", query).put("address", "Coordinates").put("lat", m.groupValues[1].toDouble()).put("lng", m.groupValues[3].toDouble()))
        }
        val places = (store.get("Ride/places") as? JSONObject)?.let { all -> all.keySet().map { id -> all.getJSONObject(id).put("placeId", id) } }.orEmpty()
        val bias = if (request.has("biasLat")) RideLatLng(request.getDouble("biasLat"), request.getDouble("biasLng")) else null
        places.filter { it.optString("label").contains(query, true) || it.optString("address").contains(query, true) }
            .sortedBy { p -> bias?.let { haversineKm(it, latLng(p)!!) } ?: 0.0 }
            .forEach { out.put(it) }
        return JSONObject().put("suggestions", out)
    }

    private fun routeJson(pickup: RideLatLng, destination: RideLatLng, vehicleClassId: String): JSONObject {
        val vehicle = RideVehicleCatalog.firstOrNull { it.id == vehicleClassId } ?: RideVehicleCatalog.first()
        val route = estimateRideRoute(pickup, destination, vehicle)
        val fare = route.fare!!
        // The directions link is built on a placeholder host from the two coordinates, not on
        // Google Maps, even though the field that carries it is named googleMapsUrl.
        val mapsUrl = "https://maps.example/dir/${pickup.lat},${pickup.lng}/${destination.lat},${destination.lng}"
        return JSONObject()
            .put("points", JSONArray(route.points.map { JSONObject().put("lat", it.lat).put("lng", it.lng) }))
            .put("distanceKm", route.distanceKm).put("durationMin", route.durationMin).put("routePolyline", route.routePolyline)
            .put("googleMapsUrl", mapsUrl)
            .put("fare", JSONObject().put("baseFare", fare.baseFare).put("distanceFare", fare.distanceFare).put("timeFare", fare.timeFare)
                .put("surgeMultiplier", fare.surgeMultiplier).put("estimatedTotal", fare.estimatedTotal)
                .put("distanceKm", fare.distanceKm).put("durationMin", fare.durationMin))
    }

    private fun nearby(point: RideLatLng, radiusKm: Double): List<JSONObject> =
        (store.get("Ride/drivers") as? JSONObject)?.let { all -> all.keySet().map { all.getJSONObject(it) } }.orEmpty()
            .filter { it.optBoolean("online") && it.optBoolean("available") }
            .mapNotNull { d -> latLng(d)?.let { at -> haversineKm(point, at).takeIf { km -> km <= radiusKm }?.let { km -> d.put("distanceKm", km).put("etaMinutes", (km / 0.5).toInt() + 1) } } }

    private fun quote(request: JSONObject): JSONObject {
        val pickup = latLng(request.optJSONObject("pickup")) ?: fail("PICKUP_NEEDS_COORDINATES")
        val destination = latLng(request.optJSONObject("destination")) ?: fail("DESTINATION_NEEDS_COORDINATES")
        val route = routeJson(pickup, destination, request.optString("vehicleClassId"))
        val drivers = nearby(pickup, 8.0)
        return JSONObject().put("route", route).put("googleMapsUrl", route.getString("googleMapsUrl"))
            .put("nearbyDrivers", JSONArray(drivers))
            .put("dispatchState", if (drivers.isEmpty()) "no_driver_found" else "searching")
            .put("requestId", "q_" + UUID.randomUUID().toString().take(8))
    }

    private fun request(request: JSONObject): JSONObject {
        val pickup = request.optJSONObject("pickup") ?: fail("PICKUP_REQUIRED")
        val destination = request.optJSONObject("destination") ?: fail("DESTINATION_REQUIRED")
        if (latLng(destination) == null) fail("DESTINATION_NEEDS_COORDINATES")
        val riderId = request.optString("riderId").ifBlank { fail("RIDER_REQUIRED") }
        val rider = store.get("Users/${key(riderId)}") as? JSONObject
        val method = RidePaymentMethods.firstOrNull { it.id == request.optString("paymentMethodId") } ?: RidePaymentMethods.last()
        val route = request.optJSONObject("route") ?: routeJson(latLng(pickup) ?: fail("PICKUP_NEEDS_COORDINATES"), latLng(destination)!!, request.optString("vehicleClassId"))
        val id = "ride_" + UUID.randomUUID().toString().take(12)
        val ride = JSONObject()
            .put("rideId", id).put("riderId", riderId)
            .put("riderName", rider?.optString("fullName")?.ifBlank { rider.optString("username") } ?: riderId)
            .put("pickup", pickup).put("destination", destination)
            .put("vehicleClassId", request.optString("vehicleClassId", "standard"))
            .put("paymentMethod", JSONObject().put("id", method.id).put("label", method.label).put("subtitle", method.subtitle).put("provider", method.provider))
            .put("state", "requested").put("dispatchState", "searching").put("notes", request.optString("notes"))
            .put("route", route).put("estimatedFare", route.optJSONObject("fare")?.optDouble("estimatedTotal") ?: 0.0)
            .put("requestedAt", now()).put("matchExpiresAt", now() + 30_000).put("statusMessage", "Looking for a driver")
            .put("liveLocationPath", "ride_live_locations/$id")
        return JSONObject().put("ride", save(ride))
    }

    private val stamps = mapOf("accepted" to "acceptedAt", "arriving" to "arrivingAt", "in_progress" to "startedAt", "completed" to "completedAt", "cancelled" to "cancelledAt", "rated" to "ratedAt")
    private val messages = mapOf("accepted" to "Driver on the way", "arriving" to "Driver arriving", "in_progress" to "On the trip", "completed" to "Arrived", "cancelled" to "Cancelled")

    private fun setState(ride: JSONObject, state: String) {
        ride.put("state", state)
        stamps[state]?.let { ride.put(it, now()) }
        messages[state]?.let { ride.put("statusMessage", it) }
        val driverId = ride.optJSONObject("driver")?.optString("driverId").orEmpty()
        if (driverId.isNotBlank() && (state == "completed" || state == "cancelled")) {
            val driver = driver(driverId).put("available", true).put("currentTripId", "")
            if (state == "completed") {
                val fare = ride.optDouble("estimatedFare", 0.0)
                val earnings = driver.optJSONObject("earnings") ?: JSONObject()
                listOf("today", "week", "total").forEach { earnings.put(it, earnings.optDouble(it, 0.0) + fare) }
                driver.put("earnings", earnings).put("completedTrips", driver.optInt("completedTrips") + 1)
            }
            store.put("Ride/drivers/${key(driverId)}", driver)
        }
    }

    private fun updateState(request: JSONObject): JSONObject {
        val ride = ride(request.getString("rideId"))
        val state = request.getString("state")
        if (ride.optString("state") in setOf("cancelled", "rated", "expired")) fail("RIDE_ALREADY_${ride.optString("state").uppercase()}")
        val driverId = request.optString("driverId")
        if (state != "cancelled" && driverId.isNotBlank() && ride.optJSONObject("driver")?.optString("driverId") != driverId) fail("NOT_THIS_RIDES_DRIVER")
        setState(ride, state)
        if (state == "cancelled") ride.put("cancelledReason", request.optString("note")).put("dispatchState", "cancelled")
        return JSONObject().put("ride", save(ride))
    }

    private fun accept(request: JSONObject): JSONObject {
        val ride = ride(request.getString("rideId"))
        if (ride.optString("state") != "requested") fail("RIDE_NOT_AVAILABLE")
        val driverId = request.getString("driverId")
        val driver = driver(driverId).put("available", false).put("currentTripId", ride.getString("rideId"))
        store.put("Ride/drivers/${key(driverId)}", driver)
        // The ride's chat is the rider's and driver's 1:1 chat, by the program's own rule.
        ride.put("driver", driver).put("dispatchState", "matched").put("matchedAt", now()).put("chatId", makeChatId(ride.getString("riderId"), driverId))
        latLng(driver)?.let { ride.put("driverLocation", JSONObject().put("lat", it.lat).put("lng", it.lng)) }
        setState(ride, "accepted")
        return JSONObject().put("ride", save(ride))
    }

    private fun decline(request: JSONObject): JSONObject {
        val ride = ride(request.getString("rideId"))
        val declined = ride.optJSONObject("declinedBy") ?: JSONObject()
        ride.put("declinedBy", declined.put(key(request.getString("driverId")), true))
        return JSONObject().put("ride", save(ride))
    }

    private fun rate(request: JSONObject): JSONObject {
        val ride = ride(request.getString("rideId"))
        if (ride.optString("state") != "completed") fail("RIDE_NOT_COMPLETED")
        val rating = request.getInt("rating").coerceIn(1, 5)
        ride.put("riderRating", rating).put("riderReview", request.optString("review"))
        setState(ride, "rated")
        ride.optJSONObject("driver")?.optString("driverId")?.let { id ->
            val driver = driver(id)
            val count = driver.optInt("ratingCount")
            driver.put("rating", (driver.optDouble("rating", 5.0) * count + rating) / (count + 1)).put("ratingCount", count + 1)
            store.put("Ride/drivers/${key(id)}", driver)
        }
        return JSONObject().put("ride", save(ride))
    }

    private fun finalizeFare(request: JSONObject): JSONObject {
        val ride = ride(request.getString("rideId"))
        if (ride.optString("state") !in setOf("completed", "rated")) fail("RIDE_NOT_COMPLETED")
        val method = RidePaymentMethods.firstOrNull { it.id == request.optString("methodId") } ?: RidePaymentMethods.last()
        ride.put("finalFare", JSONObject().put("amount", request.getDouble("amount")).put("processor", request.optString("processor")).put("paidAt", now()))
            .put("paymentMethod", JSONObject().put("id", method.id).put("label", method.label).put("subtitle", method.subtitle).put("provider", method.provider))
        return JSONObject().put("ride", save(ride))
    }

    private fun availability(request: JSONObject): JSONObject {
        val id = request.getString("driverId")
        val user = store.get("Users/${key(id)}") as? JSONObject
        val driver = driver(id)
            .put("displayName", user?.optString("fullName")?.ifBlank { user.optString("username") }?.ifBlank { null } ?: driver(id).optString("displayName", id))
            .put("online", request.optBoolean("online")).put("available", request.optBoolean("available"))
            .put("vehicleClassId", request.optString("vehicleClassId", "standard")).put("vehicleName", request.optString("vehicleName"))
            .put("plateNumber", request.optString("plateNumber")).put("color", request.optString("color"))
        if (request.has("lat") && request.has("lng")) driver.put("latLng", JSONObject().put("lat", request.getDouble("lat")).put("lng", request.getDouble("lng")))
        store.put("Ride/drivers/${key(id)}", driver)
        return JSONObject().put("ok", true)
    }

    private fun access(uid: String): JSONObject {
        val application = store.get("Ride/applications/${key(uid)}") as? JSONObject
        val status = application?.optString("status") ?: "none"
        val driver = store.get("Ride/drivers/${key(uid)}") as? JSONObject
        val mode = (store.get("Ride/modes/${key(uid)}") as? String) ?: "rider"
        val access = JSONObject().put("uid", uid).put("isDriver", status == "approved").put("driverStatus", status)
            .put("activeRideMode", if (status == "approved") mode else "rider").put("driverProfileCompleted", application != null)
        application?.let { access.put("application", it) }
        if (status == "approved") {
            val profile = JSONObject().put("uid", uid).put("vehicle", application!!.optJSONObject("vehicleInfo") ?: JSONObject())
                .put("documents", application.optJSONObject("documents") ?: JSONObject())
                .put("rating", driver?.optDouble("rating", 5.0) ?: 5.0).put("completedTrips", driver?.optInt("completedTrips") ?: 0)
                .put("earnings", driver?.optJSONObject("earnings") ?: JSONObject()).put("online", driver?.optBoolean("online") ?: false)
                .put("currentTripId", driver?.optString("currentTripId").orEmpty()).put("updatedAt", now())
            driver?.optJSONObject("latLng")?.let { profile.put("currentLocation", it) }
            access.put("profile", profile)
        }
        return access
    }

    private fun dashboard(uid: String): JSONObject {
        val driver = store.get("Ride/drivers/${key(uid)}") as? JSONObject
        val all = rides()
        val online = driver?.optBoolean("online") == true && driver.optBoolean("available")
        val pending = if (!online) emptyList() else all.filter {
            it.optString("state") == "requested" && it.optString("riderId") != uid && it.optJSONObject("declinedBy")?.has(key(uid)) != true
        }
        val mine = all.filter { it.optJSONObject("driver")?.optString("driverId") == uid }
        return JSONObject().put("access", access(uid)).put("pendingRequests", JSONArray(pending))
            .put("currentTrip", mine.firstOrNull { it.optString("state") in setOf("accepted", "arriving", "in_progress") } ?: JSONObject.NULL)
            .put("tripHistory", JSONArray(mine))
    }

    private fun setMode(request: JSONObject): JSONObject {
        val uid = request.getString("uid")
        val mode = request.optString("activeRideMode", "rider")
        if (mode == "driver" && access(uid).optString("driverStatus") != "approved") fail("DRIVER_NOT_APPROVED")
        store.put("Ride/modes/${key(uid)}", mode)
        return access(uid)
    }

    private fun submitApplication(request: JSONObject): JSONObject {
        val uid = request.getString("uid")
        val application = JSONObject().put("applicationId", "app_" + UUID.randomUUID().toString().take(8)).put("uid", uid)
            .put("status", "pending").put("submittedAt", now())
        listOf("personalInfo", "licenseInfo", "vehicleInfo", "paymentInfo", "documents").forEach { application.put(it, request.optJSONObject(it) ?: JSONObject()) }
        store.put("Ride/applications/${key(uid)}", application)
        return access(uid)
    }

    /** The stand-in operator's approval of a pending driver application. */
    fun approveDriver(uid: String): JSONObject {
        val application = store.get("Ride/applications/${key(uid)}") as? JSONObject ?: fail("NO_APPLICATION")
        application.put("status", "approved").put("approvedAt", now()).put("reviewedBy", "stand-in operator")
        store.put("Ride/applications/${key(uid)}", application)
        return access(uid)
    }

    /** The public status page of a ride. */
    fun statusPage(rideId: String): String {
        val ride = ride(rideId)
        return "<html><body><h1>Ride ${ride.optString("rideId")}</h1><p>State: ${ride.optString("state")}</p>" +
            "<p>${ride.optJSONObject("pickup")?.optString("label")} → ${ride.optJSONObject("destination")?.optString("label")}</p>" +
            "<p>Driver: ${ride.optJSONObject("driver")?.optString("displayName") ?: "not assigned"}</p></body></html>"
    }
}
