/*
 * Wraps calls to named remote functions for one driver. Each DriverBackend method builds a JSON
 * body carrying the driver's uid (sent as driverId for declineRide). It sends the body through
 * client.callFunction with the optional id token, parses the reply into a JsonObject and maps it
 * to a ride or driver model. The toJson extensions serialize the application draft sections, and
 * the private readers map replies back using the same keys. Missing keys and most wrong types
 * become empty strings, zero, false, an empty object or null rather than errors, while malformed
 * text or a non-object reply throws during parsing.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.ride.DriverAccessSnapshot
import com.peltarix.welnelio.composeapp.ride.DriverApplicationDraft
import com.peltarix.welnelio.composeapp.ride.DriverApplicationSnapshot
import com.peltarix.welnelio.composeapp.ride.DriverAssetSelection
import com.peltarix.welnelio.composeapp.ride.DriverDashboardSnapshot
import com.peltarix.welnelio.composeapp.ride.DriverDocuments
import com.peltarix.welnelio.composeapp.ride.DriverEarningsSnapshot
import com.peltarix.welnelio.composeapp.ride.DriverLicenseInfo
import com.peltarix.welnelio.composeapp.ride.DriverPaymentInfo
import com.peltarix.welnelio.composeapp.ride.DriverPaymentProvider
import com.peltarix.welnelio.composeapp.ride.DriverPersonalInfo
import com.peltarix.welnelio.composeapp.ride.DriverProfileSnapshot
import com.peltarix.welnelio.composeapp.ride.DriverStatus
import com.peltarix.welnelio.composeapp.ride.DriverUploadedAsset
import com.peltarix.welnelio.composeapp.ride.DriverVehicleInfo
import com.peltarix.welnelio.composeapp.ride.DriverVehicleType
import com.peltarix.welnelio.composeapp.ride.RideDispatchState
import com.peltarix.welnelio.composeapp.ride.RideDriver
import com.peltarix.welnelio.composeapp.ride.RideFareQuote
import com.peltarix.welnelio.composeapp.ride.RideLatLng
import com.peltarix.welnelio.composeapp.ride.RideMode
import com.peltarix.welnelio.composeapp.ride.RidePaymentMethod
import com.peltarix.welnelio.composeapp.ride.RidePlace
import com.peltarix.welnelio.composeapp.ride.RideRoutePoint
import com.peltarix.welnelio.composeapp.ride.RideRoutePreview
import com.peltarix.welnelio.composeapp.ride.RideTrip
import com.peltarix.welnelio.composeapp.ride.RideTripState
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/**
 * Holds only the uid and the optional idToken given at construction. Every method sends that uid
 * and passes idToken unchanged to callFunction, so each instance acts for a single uid.
 */
class DriverBackend(
    private val client: FirebaseRestClient,
    private val uid: String,
    private val idToken: String?
) {
    /**
     * Sends only the uid and maps the whole reply with toDriverDashboard, so access, pending
     * requests, the current trip and history all arrive in one call.
     */
    suspend fun loadDashboard(): DriverDashboardSnapshot {
        val payload = buildJsonObject {
            put("uid", JsonPrimitive(uid))
        }.toString()
        return jsonObject(client.callFunction(DriverLoadDashboardFunction, payload, idToken)).toDriverDashboard()
    }

    /**
     * Costs a full dashboard request; everything except the access section is parsed and then
     * discarded.
     */
    suspend fun loadAccess(): DriverAccessSnapshot {
        return loadDashboard().access
    }

    /**
     * The reply is read as an access snapshot at its top level, unlike loadDashboard, where access
     * sits under an "access" key.
     */
    suspend fun setActiveRideMode(mode: RideMode): DriverAccessSnapshot {
        val payload = buildJsonObject {
            put("uid", JsonPrimitive(uid))
            put("activeRideMode", JsonPrimitive(mode.wireValue))
        }.toString()
        return jsonObject(client.callFunction(DriverSetModeFunction, payload, idToken)).toDriverAccess()
    }

    /**
     * Each draft section becomes a nested object through its toJson extension below, and the reply
     * is read as a top-level access snapshot.
     */
    suspend fun submitApplication(draft: DriverApplicationDraft): DriverAccessSnapshot {
        val payload = buildJsonObject {
            put("uid", JsonPrimitive(uid))
            put("personalInfo", draft.personalInfo.toJson())
            put("licenseInfo", draft.licenseInfo.toJson())
            put("vehicleInfo", draft.vehicleInfo.toJson())
            put("paymentInfo", draft.paymentInfo.toJson())
            put("documents", draft.documents.toJson())
        }.toString()
        return jsonObject(client.callFunction(DriverSubmitApplicationFunction, payload, idToken)).toDriverAccess()
    }

    /**
     * The file bytes go as padded Base64, so n bytes become 4·ceil(n/3) characters; for example,
     * 10 bytes give 16 characters. mimeType is left out when null or blank, and previewBase64 when
     * the preview is null or empty, so the body never carries those keys empty.
     */
    suspend fun uploadAsset(folder: String, selection: DriverAssetSelection): DriverUploadedAsset {
        val payload = buildJsonObject {
            put("uid", JsonPrimitive(uid))
            put("folder", JsonPrimitive(folder))
            put("fileName", JsonPrimitive(selection.fileName))
            if (!selection.mimeType.isNullOrBlank()) {
                put("mimeType", JsonPrimitive(selection.mimeType))
            }
            put("base64", JsonPrimitive(selection.bytes.toBase64()))
            if (selection.previewBytes != null && selection.previewBytes.isNotEmpty()) {
                put("previewBase64", JsonPrimitive(selection.previewBytes.toBase64()))
            }
        }.toString()
        return jsonObject(client.callFunction(DriverUploadAssetFunction, payload, idToken)).toDriverUploadedAsset()
    }

    /**
     * Sends the uid under driverId rather than uid. If the reply has no "ride" object, obj yields
     * an empty object and the returned trip is built entirely from defaults, with a blank rideId.
     */
    suspend fun declineRide(rideId: String): RideTrip {
        val payload = buildJsonObject {
            put("rideId", JsonPrimitive(rideId))
            put("driverId", JsonPrimitive(uid))
        }.toString()
        return jsonObject(client.callFunction(DriverDeclineRideFunction, payload, idToken)).obj("ride").toRideTrip()
    }
}

/**
 * Names of the remote functions; each is the first argument to callFunction in the matching
 * DriverBackend method.
 */
private const val DriverLoadDashboardFunction = "loadDriverDashboard"

private const val DriverSetModeFunction = "setActiveRideMode"

private const val DriverSubmitApplicationFunction = "submitDriverApplication"

private const val DriverUploadAssetFunction = "uploadDriverAsset"

private const val DriverDeclineRideFunction = "declineRide"

/**
 * The keys written by these toJson functions are the ones the private readers such as
 * toPersonalInfo look up. Renaming a key on one side only makes that value read back as empty.
 */
internal fun DriverPersonalInfo.toJson(): JsonObject = buildJsonObject {
    put("fullName", JsonPrimitive(fullName))
    put("dateOfBirth", JsonPrimitive(dateOfBirth))
    put("gender", JsonPrimitive(gender))
    put("nationality", JsonPrimitive(nationality))
    put("nationalIdNumber", JsonPrimitive(nationalIdNumber))
    put("address", JsonPrimitive(address))
    put("city", JsonPrimitive(city))
    put("postalCode", JsonPrimitive(postalCode))
}

internal fun DriverLicenseInfo.toJson(): JsonObject = buildJsonObject {
    put("frontImageUrl", JsonPrimitive(frontImageUrl))
    put("backImageUrl", JsonPrimitive(backImageUrl))
    put("licenseNumber", JsonPrimitive(licenseNumber))
    put("issueDate", JsonPrimitive(issueDate))
    put("expiryDate", JsonPrimitive(expiryDate))
}

internal fun DriverVehicleInfo.toJson(): JsonObject = buildJsonObject {
    // vehicleType is sent as its wireValue, the form DriverVehicleType.fromWireValue reads back in
    // toVehicleInfo; provider below pairs the same way with toPaymentInfo.
    put("vehicleType", JsonPrimitive(vehicleType.wireValue))
    put("brand", JsonPrimitive(brand))
    put("model", JsonPrimitive(model))
    put("year", JsonPrimitive(year))
    put("color", JsonPrimitive(color))
    put("licensePlate", JsonPrimitive(licensePlate))
    put("registrationNumber", JsonPrimitive(registrationNumber))
    put("seatingCapacity", JsonPrimitive(seatingCapacity))
    put("registrationDocumentUrl", JsonPrimitive(registrationDocumentUrl))
    put("insuranceDocumentUrl", JsonPrimitive(insuranceDocumentUrl))
    put("fitnessCertificateUrl", JsonPrimitive(fitnessCertificateUrl))
}

internal fun DriverPaymentInfo.toJson(): JsonObject = buildJsonObject {
    put("provider", JsonPrimitive(provider.wireValue))
    put("bankName", JsonPrimitive(bankName))
    put("accountNumber", JsonPrimitive(accountNumber))
    put("accountHolder", JsonPrimitive(accountHolder))
    put("mobileNumber", JsonPrimitive(mobileNumber))
}

internal fun DriverDocuments.toJson(): JsonObject = buildJsonObject {
    put("profilePhotoUrl", JsonPrimitive(profilePhotoUrl))
    put("licenseFrontUrl", JsonPrimitive(licenseFrontUrl))
    put("licenseBackUrl", JsonPrimitive(licenseBackUrl))
    put("vehicleRegistrationUrl", JsonPrimitive(vehicleRegistrationUrl))
    put("insuranceUrl", JsonPrimitive(insuranceUrl))
    put("fitnessCertificateUrl", JsonPrimitive(fitnessCertificateUrl))
}

private val driverJson = Json { ignoreUnknownKeys = true; isLenient = true }

/**
 * Uses the default Json parser. Malformed text throws from parseToJsonElement, and valid JSON that
 * is not an object throws from .jsonObject, so both errors propagate out of every DriverBackend
 * method.
 */
internal fun jsonObject(raw: String): JsonObject =
    Json.parseToJsonElement(raw).jsonObject

/**
 * Returns an empty object for a missing or non-object value, so chained readers such as
 * obj("pickup").toRidePlace() fall back to defaults instead of failing.
 */
internal fun JsonObject.obj(name: String): JsonObject =
    this[name] as? JsonObject ?: JsonObject(emptyMap())

/**
 * A missing key gives an empty list, but any present non-array value, JSON null included, throws
 * from jsonArray.
 */
private fun JsonObject.array(name: String): List<JsonElement> =
    this[name]?.jsonArray?.toList().orEmpty()

/**
 * Reads any primitive's content, so numbers come back as their text; for example, 5 becomes "5". A
 * missing key or an object or array value gives an empty string.
 */
private fun JsonObject.string(name: String): String =
    (this[name] as? JsonPrimitive)?.content.orEmpty()

/**
 * Only the exact content "true" or "false" is accepted; "True", 1 or a missing key all give false.
 */
private fun JsonObject.boolean(name: String): Boolean =
    (this[name] as? JsonPrimitive)?.content?.toBooleanStrictOrNull() ?: false

/**
 * Accepts numbers sent bare or as strings, so 42 and "42" both give 42. A fractional value such as
 * 1.5 fails toLongOrNull and gives 0, as does a missing key.
 */
private fun JsonObject.long(name: String): Long =
    (this[name] as? JsonPrimitive)?.content?.toLongOrNull() ?: 0L

/**
 * Same parsing as long, but absence or a non-integer value gives null, which lets optional
 * timestamps stay unset instead of reading as 0.
 */
private fun JsonObject.longOrNull(name: String): Long? =
    (this[name] as? JsonPrimitive)?.content?.toLongOrNull()

/**
 * Missing or unparseable values give 0.0. Callers that treat 0 as unset apply their own fallback,
 * as with surgeMultiplier and rating.
 */
private fun JsonObject.double(name: String): Double =
    (this[name] as? JsonPrimitive)?.content?.toDoubleOrNull() ?: 0.0

/**
 * application and profile stay null unless their keys hold objects. The status and mode strings,
 * possibly empty, are handed to the fromWireValue functions.
 */
internal fun JsonObject.toDriverAccess(): DriverAccessSnapshot = DriverAccessSnapshot(
    uid = string("uid"),
    isDriver = boolean("isDriver"),
    driverStatus = DriverStatus.fromWireValue(string("driverStatus")),
    activeRideMode = RideMode.fromWireValue(string("activeRideMode")),
    driverProfileCompleted = boolean("driverProfileCompleted"),
    application = objOrNull("application")?.toDriverApplication(),
    profile = objOrNull("profile")?.toDriverProfile(),
)

/**
 * Array elements that are not objects are skipped. A missing access section yields defaults
 * through obj, while currentTrip is null when absent.
 */
internal fun JsonObject.toDriverDashboard(): DriverDashboardSnapshot = DriverDashboardSnapshot(
    access = obj("access").toDriverAccess(),
    pendingRequests = array("pendingRequests").mapNotNull { it as? JsonObject }.map { it.toRideTrip() },
    currentTrip = objOrNull("currentTrip")?.toRideTrip(),
    tripHistory = array("tripHistory").mapNotNull { it as? JsonObject }.map { it.toRideTrip() },
)

/**
 * Used where absence matters: the caller gets null rather than an empty object, and ?. skips the
 * mapping.
 */
private fun JsonObject.objOrNull(name: String): JsonObject? = this[name] as? JsonObject

/**
 * approvedAt stays null until the reply carries an integer, while submittedAt falls back to 0.
 * Blank reviewer fields become null.
 */
private fun JsonObject.toDriverApplication(): DriverApplicationSnapshot = DriverApplicationSnapshot(
    applicationId = string("applicationId"),
    uid = string("uid"),
    personalInfo = obj("personalInfo").toPersonalInfo(),
    licenseInfo = obj("licenseInfo").toLicenseInfo(),
    vehicleInfo = obj("vehicleInfo").toVehicleInfo(),
    paymentInfo = obj("paymentInfo").toPaymentInfo(),
    documents = obj("documents").toDocuments(),
    status = DriverStatus.fromWireValue(string("status")),
    submittedAt = long("submittedAt"),
    approvedAt = longOrNull("approvedAt"),
    reviewedBy = string("reviewedBy").ifBlank { null },
    reviewNotes = string("reviewNotes").ifBlank { null },
)

/**
 * Missing vehicle, documents or earnings objects are replaced by the types' no-argument defaults,
 * so the profile always has them. currentLocation and currentTripId stay null when absent or
 * blank.
 */
private fun JsonObject.toDriverProfile(): DriverProfileSnapshot = DriverProfileSnapshot(
    uid = string("uid"),
    vehicle = objOrNull("vehicle")?.toVehicleInfo() ?: DriverVehicleInfo(),
    documents = objOrNull("documents")?.toDocuments() ?: DriverDocuments(),
    rating = double("rating"),
    completedTrips = long("completedTrips").toInt(),
    earnings = objOrNull("earnings")?.toEarnings() ?: DriverEarningsSnapshot(),
    online = boolean("online"),
    currentLocation = objOrNull("currentLocation")?.toRideLatLng(),
    currentTripId = string("currentTripId").ifBlank { null },
    updatedAt = long("updatedAt"),
)

/**
 * These readers pass arguments by position, so they depend on the parameter order of the target
 * constructors. Reordering either side swaps values between same-typed fields without a compile
 * error.
 */
private fun JsonObject.toPersonalInfo() = DriverPersonalInfo(
    string("fullName"), string("dateOfBirth"), string("gender"), string("nationality"),
    string("nationalIdNumber"), string("address"), string("city"), string("postalCode"),
)

private fun JsonObject.toLicenseInfo() = DriverLicenseInfo(
    string("licenseNumber"), string("issueDate"), string("expiryDate"),
    string("frontImageUrl"), string("backImageUrl"),
)

private fun JsonObject.toVehicleInfo() = DriverVehicleInfo(
    DriverVehicleType.fromWireValue(string("vehicleType")), string("brand"), string("model"),
    string("year"), string("color"), string("licensePlate"), string("registrationNumber"),
    string("seatingCapacity"), string("registrationDocumentUrl"),
    string("insuranceDocumentUrl"), string("fitnessCertificateUrl"),
)

private fun JsonObject.toPaymentInfo() = DriverPaymentInfo(
    DriverPaymentProvider.fromWireValue(string("provider")), string("bankName"),
    string("accountNumber"), string("accountHolder"), string("mobileNumber"),
)

private fun JsonObject.toDocuments() = DriverDocuments(
    string("profilePhotoUrl"), string("licenseFrontUrl"), string("licenseBackUrl"),
    string("vehicleRegistrationUrl"), string("insuranceUrl"), string("fitnessCertificateUrl"),
)

private fun JsonObject.toEarnings() = DriverEarningsSnapshot(
    today = double("today"), week = double("week"), total = double("total"),
)

/**
 * A blank vehicleClassId becomes "standard", and a surgeMultiplier of 0 or less becomes 1.0; for
 * example, -2 reads as 1.0. For finalFare, a nested amount of 0 counts as absent, so {"amount":0}
 * gives null, while {"amount":12.5} gives 12.5 and a bare "9" gives 9.0. requestedAt and
 * lastUpdatedAt default to 0 and the other timestamps to null. riderRating is null unless it is an
 * integer, so 4.5 gives null.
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
    // finalFare is either an object with an amount or a bare number
    finalFare = objOrNull("finalFare")?.double("amount")?.takeIf { it != 0.0 }
        ?: (this["finalFare"] as? JsonPrimitive)?.content?.toDoubleOrNull(),
    surgeMultiplier = double("surgeMultiplier").takeIf { it > 0.0 } ?: 1.0,
    requestedAt = long("requestedAt"),
    matchExpiresAt = longOrNull("matchExpiresAt"),
    matchedAt = longOrNull("matchedAt"),
    acceptedAt = longOrNull("acceptedAt"),
    arrivingAt = longOrNull("arrivingAt"),
    startedAt = longOrNull("startedAt"),
    completedAt = longOrNull("completedAt"),
    ratedAt = longOrNull("ratedAt"),
    cancelledAt = longOrNull("cancelledAt"),
    cancelledReason = string("cancelledReason").ifBlank { null },
    riderRating = (this["riderRating"] as? JsonPrimitive)?.content?.toIntOrNull(),
    riderReview = string("riderReview").ifBlank { null },
    liveLocationPath = string("liveLocationPath").ifBlank { null },
    driverLocation = objOrNull("driverLocation")?.toRideLatLng(),
    chatId = string("chatId").ifBlank { null },
    statusMessage = string("statusMessage"),
    lastUpdatedAt = long("lastUpdatedAt"),
)

/**
 * A nested latLng object wins. Otherwise, flat lat and lng keys are used only when both are
 * present; for example, {"lat":1.5,"lng":2} gives (1.5, 2.0), and with either key missing the
 * location is null.
 */
private fun JsonObject.toRidePlace(): RidePlace = RidePlace(
    label = string("label"),
    address = string("address"),
    latLng = objOrNull("latLng")?.toRideLatLng()
        ?: if (this.containsKey("lat") && this.containsKey("lng")) RideLatLng(double("lat"), double("lng")) else null,
    placeId = string("placeId").ifBlank { null },
)

/**
 * An empty or missing payment object reads as cash: id and provider "cash", label "Cash".
 */
private fun JsonObject.toRidePaymentMethod(): RidePaymentMethod = RidePaymentMethod(
    id = string("id").ifBlank { "cash" },
    label = string("label").ifBlank { "Cash" },
    subtitle = string("subtitle"),
    provider = string("provider").ifBlank { "cash" },
    isDefault = boolean("isDefault"),
)

/**
 * Non-object points are dropped, and a point missing a coordinate gets 0.0 for it. durationMin
 * must be an integer, so 12.5 reads as 0.
 */
private fun JsonObject.toRideRoute(): RideRoutePreview = RideRoutePreview(
    points = array("points").mapNotNull { it as? JsonObject }
        .map { RideRoutePoint(it.double("lat"), it.double("lng")) },
    distanceKm = double("distanceKm"),
    durationMin = long("durationMin").toInt(),
    fare = objOrNull("fare")?.toRideFare(),
    routePolyline = string("routePolyline"),
    staticMapUrl = string("staticMapUrl"),
    googleMapsUrl = string("googleMapsUrl"),
)

/**
 * Shares the surge fallback of toRideTrip, so a missing or zero multiplier reads as 1.0.
 */
private fun JsonObject.toRideFare(): RideFareQuote = RideFareQuote(
    baseFare = double("baseFare"),
    distanceFare = double("distanceFare"),
    timeFare = double("timeFare"),
    surgeMultiplier = double("surgeMultiplier").takeIf { it > 0.0 } ?: 1.0,
    estimatedTotal = double("estimatedTotal"),
    distanceKm = double("distanceKm"),
    durationMin = long("durationMin").toInt(),
)

/**
 * Falls back to the keys id and name when driverId or displayName are blank. A rating of 0 or
 * less, including a missing one, reads as 5.0.
 */
private fun JsonObject.toRideDriver(): RideDriver = RideDriver(
    driverId = string("driverId").ifBlank { string("id") },
    displayName = string("displayName").ifBlank { string("name") },
    avatarUrl = string("avatarUrl").ifBlank { null },
    rating = double("rating").takeIf { it > 0.0 } ?: 5.0,
    etaMinutes = long("etaMinutes").toInt(),
    distanceKm = double("distanceKm"),
    vehicleClassId = string("vehicleClassId").ifBlank { "standard" },
    vehicleName = string("vehicleName"),
    plateNumber = string("plateNumber"),
    color = string("color"),
    latLng = objOrNull("latLng")?.toRideLatLng(),
    online = boolean("online"),
    available = boolean("available"),
)

/**
 * Each missing coordinate becomes 0.0, so {"lat":3} gives (3.0, 0.0). Callers go through objOrNull
 * so that no location is built when the object is absent.
 */
private fun JsonObject.toRideLatLng(): RideLatLng =
    RideLatLng(double("lat"), double("lng"))

/**
 * Uses the standard Base64 alphabet with = padding, the form sent in uploadAsset's base64 and
 * previewBase64 fields.
 */
@OptIn(ExperimentalEncodingApi::class)
internal fun ByteArray.toBase64(): String = Base64.encode(this)

/**
 * storagePath and downloadUrl come back as empty strings when absent, while fileName and mimeType
 * become null when blank.
 */
internal fun JsonObject.toDriverUploadedAsset(): DriverUploadedAsset = DriverUploadedAsset(
    storagePath = string("storagePath"),
    downloadUrl = string("downloadUrl"),
    fileName = string("fileName").ifBlank { null },
    mimeType = string("mimeType").ifBlank { null },
)
