/*
 * Accepts a friend request by marking both users as friends, touching their direct conversation,
 * and then deleting the request.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.currentTimeMillis
import com.peltarix.welnelio.composeapp.model.RemoteFriendRequest

internal suspend fun FirebaseRestClient.runAcceptFriendRequest(
    request: RemoteFriendRequest,
    meKey: String,
    idToken: String?
) {
    // The other user is from, or senderKey when from is blank; if both are blank, the function
    // returns without writing anything.
    val otherKey = request.from.ifBlank { request.senderKey.orEmpty() }
    if (otherKey.isBlank()) return
    putJson("https://realtime-db.example/Friends/$meKey/$otherKey.json", "true", idToken)
    putJson("https://realtime-db.example/Friends/$otherKey/$meKey.json", "true", idToken)
    touchDirectConversation(meKey, otherKey, "Friend request accepted", currentTimeMillis(), idToken)
    deleteFriendRequest(meKey, request, idToken)
}
