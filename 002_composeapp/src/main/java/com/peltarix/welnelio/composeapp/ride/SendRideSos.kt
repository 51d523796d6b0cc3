/*
 * Sends an SOS system message for the active ride to its chat, then opens that ride's live status
 * page. The message text embeds the same status URL that is opened. The message id joins the ride
 * id and current time, with spaces replaced by underscores.
 */
package com.peltarix.welnelio.composeapp.ride

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler
import com.peltarix.welnelio.composeapp.model.RemoteMessage
import com.peltarix.welnelio.composeapp.currentTimeMillis
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient

internal suspend fun sendRideSos(
    meKey: String,
    uriHandler: UriHandler,
    activeRide: MutableState<RideTrip?>,
    client: FirebaseRestClient,
    idToken: String
) {
    val sosId = "ride_${activeRide.value!!.rideId}_${currentTimeMillis()}".replace(" ", "_")
    val sosText = "SOS: I need help on ride ${activeRide.value!!.rideId}. Live status: ${
        rideStatusUrl(
            activeRide.value!!.rideId
        )
    }"
    val sosMessage = RemoteMessage(
        id = sosId,
        sender = meKey,
        text = sosText,
        timestamp = currentTimeMillis(),
        isSystemMessage = true
    )
    // Sending is best effort; the status page is opened either way.
    runCatching {
        // With no chat id nothing is sent, but the status page still opens.
        activeRide.value?.chatId?.let { chatId ->
            client.sendMessage(chatId, idToken, sosMessage)
        }
    }
    uriHandler.openUri(rideStatusUrl(activeRide.value!!.rideId))
}
