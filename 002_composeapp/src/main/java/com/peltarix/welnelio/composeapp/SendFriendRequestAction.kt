/*
 * Sends a friend request through the REST client on behalf of the session's user. It passes the
 * given profile along with the target key. If the request succeeds, the sent-request set is left
 * unchanged.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient

/** Persists a friend request, removing [targetUserKey] from [sentRequests] on failure. */
internal class SendFriendRequestAction(
    private val client: FirebaseRestClient,
    private val activeSession: AuthSession,
    private val targetUserKey: String,
    private val profile: RemoteUser,
    private val sentRequests: MutableState<Set<String>>,
) {
    suspend fun perform() {
        val emailKey = activeSession.emailKey
        val idToken = activeSession.idToken
        // Any exception from the client is swallowed here, so perform does not throw. Removing a
        // key that is not in the set leaves the set unchanged.
        runCatching { client.sendFriendRequest(emailKey, targetUserKey, profile, idToken) }
            .onFailure { sentRequests.value = sentRequests.value - targetUserKey }
    }
}
