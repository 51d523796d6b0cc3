/*
 * Cancels meKey's friend request to targetKey. It deletes the sent-request record, then deletes
 * each pending request on the target's side that meKey sent.
 */
package com.peltarix.welnelio.composeapp.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cancelFriendRequestTask(meKey: String, targetKey: String, idToken: String?) =
    withContext(Dispatchers.IO) {
        deleteJson("https://chat-store.example/SentRequests/$meKey/$targetKey.json", idToken)
        // If the fetch fails or does not yield a JSON object, only the sent-request record has
        // been deleted.
        val targetRequests = runCatching {
            getJson("https://chat-store.example/FriendRequests/$targetKey.json", idToken).toJsonObjectOrNull()
        }.getOrNull() ?: return@withContext
        // Remove every pending request on the target's side that was sent by this user
        targetRequests.keys().forEach { requestId ->
            val request = targetRequests.getJSONObject(requestId)
            // Matching either sender field removes requests that record only one of them.
            if (request.optString("from") == meKey || request.optString("senderKey") == meKey) {
                deleteJson("https://chat-store.example/FriendRequests/$targetKey/$requestId.json", idToken)
            }
        }
    }
