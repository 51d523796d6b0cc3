/*
 * Accepts a follow invitation for the user meKey by writing mirrored true flags under Following
 * and Followers, notifying the invitation's sender, and then removing the request with
 * deleteFriendRequest.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.currentTimeMillis
import com.peltarix.welnelio.composeapp.model.RemoteFriendRequest
import com.peltarix.welnelio.composeapp.model.RemoteInternalNotification
import kotlin.random.Random

internal suspend fun FirebaseRestClient.runAcceptFollowInvitation(
    request: RemoteFriendRequest,
    meKey: String,
    idToken: String?
) {
    // The followed page is the group id when it is not blank, otherwise the request's to key; if
    // both are blank, nothing is written or deleted.
    val pageKey = request.groupId?.takeIf { it.isNotBlank() } ?: request.to
    if (pageKey.isBlank()) return
    putJson("https://realtime-db.example/Following/$meKey/$pageKey.json", "true", idToken)
    putJson("https://realtime-db.example/Followers/$pageKey/$meKey.json", "true", idToken)
    // If loading the profile fails, the result is null, so the sender name falls back to meKey.
    val meProfile = runCatching { loadUser(meKey, idToken) }.getOrNull()
    // The notice goes to senderKey, or to from when senderKey is blank; if both are blank, the
    // notice is skipped but the request is still deleted.
    val targetKey = request.senderKey?.takeIf { it.isNotBlank() } ?: request.from
    if (targetKey.isNotBlank()) {
        sendInternalNotification(
            targetKey,
            RemoteInternalNotification(
                notificationId = "notif_${currentTimeMillis()}_${Random.nextInt(1000, 9999)}",
                type = "follow_invite_accepted",
                senderId = meKey,
                senderName = meProfile?.username?.takeIf { it.isNotBlank() }
                    ?: meProfile?.fullName?.takeIf { it.isNotBlank() }
                    ?: meKey,
                senderPhoto = meProfile?.profileImage,
                title = "Follow Invitation Accepted",
                text = "${meProfile?.username?.takeIf { it.isNotBlank() } ?: meKey} started following ${request.groupName?.takeIf { it.isNotBlank() } ?: "your page"} after your invitation",
                timestamp = currentTimeMillis(),
                isRead = false
            ),
            idToken
        )
    }
    deleteFriendRequest(meKey, request, idToken)
}
