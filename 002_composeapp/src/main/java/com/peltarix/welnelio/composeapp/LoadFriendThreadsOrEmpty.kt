/*
 * Loads the signed-in user's friend chat threads and turns any thrown error into an empty list, so
 * callers get a list and no exception.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteChatThread
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient

internal suspend fun loadFriendThreadsOrEmpty(
    client: FirebaseRestClient,
    activeSession: AuthSession
): List<RemoteChatThread> {
    return try {
        client.loadFriendThreads(activeSession.emailKey, activeSession.idToken)
    } catch (_: Throwable) {
        emptyList()
    }
}
