/*
 * Reads the user's incoming request node and turns each object child into a RemoteFriendRequest
 * named by its child key. It returns them newest first.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteFriendRequest

internal suspend fun loadFriendRequestsTask(meKey: String, idToken: String?): List<RemoteFriendRequest> {
    // A missing or non-object root gives an empty list.
    val root = getJson("https://chat-db.example/FriendRequests/$meKey.json", idToken).toJsonObjectOrNull() ?: return emptyList()
    return buildList {
        // Non-object entries are skipped.
        root.keys().forEach { key ->
            val raw = root.optJSONObject(key) ?: return@forEach
            // The child key becomes the request id whenever the stored requestId is blank.
            add(raw.toRemoteFriendRequest(key))
        }
    }.sortedWith(FriendRequestNewestFirst())
}
