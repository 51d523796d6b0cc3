package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.ride.DriverAccessSnapshot
import com.peltarix.welnelio.composeapp.ride.DriverApplicationDraft
import com.peltarix.welnelio.composeapp.ride.DriverAssetSelection
import com.peltarix.welnelio.composeapp.ride.DriverDashboardSnapshot
import com.peltarix.welnelio.composeapp.ride.DriverUploadedAsset
import com.peltarix.welnelio.composeapp.ride.RideMode
import com.peltarix.welnelio.composeapp.ride.RideTrip
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * Every call passes idToken to the client unchanged, including when it is null.
 */
class DriverBackend(
    private val client: FirebaseRestClient,
    private val uid: String,
    private val idToken: String?
) {
    suspend fun loadDashboard(): DriverDashboardSnapshot {
        val payload = buildJsonObject {
            put("uid", JsonPrimitive(uid))
        }.toString()
        return jsonObject(client.callFunction("loadDriverDashboard", payload, idToken)).toDriverDashboard()
    }

    /**
     * Reuses the full dashboard request and keeps only its access part, so this costs one complete
     * dashboard load.
     */
    suspend fun loadAccess(): DriverAccessSnapshot {
        return loadDashboard().access
    }

    suspend fun setActiveRideMode(mode: RideMode): DriverAccessSnapshot {
        val payload = buildJsonObject {
            put("uid", JsonPrimitive(uid))
            put("activeRideMode", JsonPrimitive(mode.wireValue))
        }.toString()
        return jsonObject(client.callFunction("setActiveRideMode", payload, idToken)).toDriverAccess()
    }

    suspend fun submitApplication(draft: DriverApplicationDraft): DriverAccessSnapshot {
        val payload = buildJsonObject {
            put("uid", JsonPrimitive(uid))
            put("personalInfo", draft.personalInfo.toJson())
            put("licenseInfo", draft.licenseInfo.toJson())
            put("vehicleInfo", draft.vehicleInfo.toJson())
            put("paymentInfo", draft.paymentInfo.toJson())
            put("documents", draft.documents.toJson())
        }.toString()
        return jsonObject(client.callFunction("submitDriverApplication", payload, idToken)).toDriverAccess()
    }

    suspend fun uploadAsset(folder: String, selection: DriverAssetSelection): DriverUploadedAsset {
        val payload = buildJsonObject {
            put("uid", JsonPrimitive(uid))
            put("folder", JsonPrimitive(folder))
            put("fileName", JsonPrimitive(selection.fileName))
            // A null or blank mime type is left out of the body rather than sent empty.
            if (!selection.mimeType.isNullOrBlank()) {
                put("mimeType", JsonPrimitive(selection.mimeType))
            }
            // The whole file goes inline as base64, four text bytes per three input bytes, so a 3
            // MB file adds about 4 MB to the body.
            put("base64", JsonPrimitive(selection.bytes.toBase64()))
            // A missing or empty preview omits previewBase64 entirely.
            if (selection.previewBytes != null && selection.previewBytes.isNotEmpty()) {
                put("previewBase64", JsonPrimitive(selection.previewBytes.toBase64()))
            }
        }.toString()
        return jsonObject(client.callFunction("uploadDriverAsset", payload, idToken)).toDriverUploadedAsset()
    }

    suspend fun declineRide(rideId: String): RideTrip {
        val payload = buildJsonObject {
            put("rideId", JsonPrimitive(rideId))
            // This endpoint names the caller driverId, not uid, and returns the ride nested under
            // "ride".
            put("driverId", JsonPrimitive(uid))
        }.toString()
        return jsonObject(client.callFunction("declineRide", payload, idToken)).obj("ride").toRideTrip()
    }
}
