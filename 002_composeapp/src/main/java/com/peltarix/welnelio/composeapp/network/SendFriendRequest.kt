/*
 * Stores friend requests and group invitations as records under the recipient's FriendRequests
 * entry, with the sender's key, name and image. A friend request takes two writes in order: first
 * the request record under the target, then a true marker under the sender's SentRequests keyed by
 * the target. An invitation takes a single write of a record typed group_invite that carries the
 * group's id and name.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.currentTimeMillis
import com.peltarix.welnelio.composeapp.model.RemoteFriendRequest
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.model.UserProfile

internal suspend fun sendFriendRequestTask(
    meKey: String,
    senderProfile: RemoteUser,
    targetKey: String,
    idToken: String?
): String {
    // Dots become underscores, so meKey a.b at millis 1700 gives req_1700_a_b; the timestamp below
    // reads the clock again and can differ from the id.
    val requestId = "req_${currentTimeMillis()}_$meKey".replace(".", "_")
    val request = RemoteFriendRequest(
        requestId = requestId,
        from = meKey,
        to = targetKey,
        timestamp = currentTimeMillis(),
        type = "friend",
        senderKey = meKey,
        senderName = senderProfile.username,
        senderImage = senderProfile.profileImage
    )
    putJson(
        url = "https://chat-db.example/FriendRequests/$targetKey/$requestId.json",
        bodyJson = buildFriendRequestJson(request),
        idToken = idToken
    )
    // Only this marker write's result is returned; the request write's result is dropped.
    return putJson(
        url = "https://chat-db.example/SentRequests/$meKey/$targetKey.json",
        bodyJson = "true",
        idToken = idToken
    )
}

/** Invites a friend to a group: a "group_invite" request stored under the friend, as a friend request is. */
internal fun sendGroupInvitationTask(
    meKey: String,
    senderProfile: UserProfile,
    friendKey: String,
    groupId: String,
    groupName: String,
    idToken: String?
): String {
    val request = RemoteFriendRequest(
        requestId = "inv_${currentTimeMillis()}_$meKey".replace(".", "_"),
        from = meKey,
        to = friendKey,
        timestamp = currentTimeMillis(),
        groupId = groupId,
        groupName = groupName,
        type = "group_invite",
        senderKey = meKey,
        senderName = senderProfile.username,
        senderImage = senderProfile.imageUrl
    )
    return putJson(
        url = "https://chat-db.example/FriendRequests/$friendKey/${request.requestId}.json",
        bodyJson = buildFriendRequestJson(request),
        idToken = idToken
    )
}
