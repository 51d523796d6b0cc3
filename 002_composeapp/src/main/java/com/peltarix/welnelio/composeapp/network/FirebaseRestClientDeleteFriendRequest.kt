/*
 * Removes one friend request from both the sender's and the recipient's FriendRequests lists.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteFriendRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteFriendRequestTask(request: RemoteFriendRequest, idToken: String?, meKey: String) {
    withContext(Dispatchers.IO) {
        // Without a stored requestId, one is rebuilt as sender_recipient_timestamp, e.g. from "a",
        // to "b", timestamp 42 gives "a_b_42".
        val requestId = request.requestId.ifBlank {
            "${request.from.ifBlank { request.senderKey.orEmpty() }}_${request.to}_${request.timestamp}"
        }
        val fromKey = request.from.ifBlank { request.senderKey.orEmpty() }
        // A blank recipient falls back to meKey, and a blank key on either side skips that
        // deletion.
        val toKey = request.to.ifBlank { meKey }
        if (fromKey.isNotBlank()) {
            deleteJson("https://realtime-db.example/FriendRequests/$fromKey/$requestId.json", idToken)
        }
        if (toKey.isNotBlank()) {
            deleteJson("https://realtime-db.example/FriendRequests/$toKey/$requestId.json", idToken)
        }
    }
}
