/*
 * Accepts a group invitation for meKey by writing membership flags on the group and user sides,
 * notifying the inviter, and then deleting the invitation. All of this runs on the IO dispatcher.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.currentTimeMillis
import com.peltarix.welnelio.composeapp.model.RemoteFriendRequest
import com.peltarix.welnelio.composeapp.model.RemoteInternalNotification
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Makes meKey a member of the group: an accepted invitation, or Join in the group feed. */
internal fun joinGroupTask(groupId: String, meKey: String, idToken: String?) {
    // Membership is written on both the group side and the user side
    putJson("https://chat-store.example/Groups/$groupId/members/$meKey.json", "true", idToken)
    putJson("https://chat-store.example/Users/$meKey/joinedGroups/$groupId.json", "true", idToken)
    putJson("https://chat-store.example/GroupMembers/$groupId/$meKey.json", "true", idToken)
    // GroupMembers is keyed both by group and by user, so both directions are written.
    putJson("https://chat-store.example/GroupMembers/$meKey/$groupId.json", "true", idToken)
}

suspend fun FirebaseRestClient.acceptGroupInvitation(
    request: RemoteFriendRequest,
    meKey: String,
    idToken: String?
) = withContext(Dispatchers.IO) {
    // A null or blank groupId returns at once, so nothing is written or deleted and the request
    // stays.
    val groupId = request.groupId.orEmpty().ifBlank { return@withContext }
    joinGroupTask(groupId, meKey, idToken)
    // A failed profile load gives null instead of aborting, and names fall back. For example, a
    // blank username with fullName "Ana" gives senderName "Ana", and if both are blank it gives
    // meKey.
    val meProfile = runCatching { loadUser(meKey, idToken) }.getOrNull()
    // senderKey is preferred and a blank one falls back to from. If both are blank, no
    // notification is sent.
    val targetKey = request.senderKey.orEmpty().ifBlank { request.from }
    if (!targetKey.isNullOrBlank()) {
        sendInternalNotification(
            targetKey,
            RemoteInternalNotification(
                notificationId = "notif_${currentTimeMillis()}_${Random.nextInt(1000, 9999)}",
                type = "group_invite_accepted",
                senderId = meKey,
                senderName = meProfile?.username.orEmpty().ifBlank { meProfile?.fullName.orEmpty().ifBlank { meKey } },
                senderPhoto = meProfile?.profileImage,
                groupId = groupId,
                title = "Group Invitation Accepted",
                text = "${meProfile?.username?.ifBlank { meKey } ?: meKey} accepted your invitation to ${request.groupName.orEmpty().ifBlank { "the group" }}",
                timestamp = currentTimeMillis(),
                isRead = false
            ),
            idToken
        )
    }
    // The request is removed last, after membership is written, whether or not a notification went
    // out.
    deleteFriendRequest(meKey, request, idToken)
}
