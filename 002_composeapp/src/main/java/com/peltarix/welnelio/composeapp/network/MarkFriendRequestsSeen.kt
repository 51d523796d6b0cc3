/*
 * Writes the current time in milliseconds as the user's lastRequestSeenTime on the IO dispatcher
 * and returns whatever putJson returns.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.currentTimeMillis

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun markFriendRequestsSeenTask(
    meKey: String,
    idToken: String?
): String = withContext(Dispatchers.IO) {
    putJson(
        "https://realtime-store.example/Users/$meKey/lastRequestSeenTime.json",
        currentTimeMillis().toString(),
        idToken
    )
}
