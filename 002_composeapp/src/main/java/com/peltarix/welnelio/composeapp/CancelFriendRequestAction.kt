/*
 * Cancels a sent friend request through the REST client, using the email key and ID token of the
 * given session. On success the sent-request set is left as it is.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient

/** Persists the cancellation of a friend request, adding [targetUserKey] back to [sentRequests] on failure. */
internal class CancelFriendRequestAction(
    private val client: FirebaseRestClient,
    private val activeSession: AuthSession,
    private val targetUserKey: String,
    private val sentRequests: MutableState<Set<String>>,
) {
    suspend fun perform() {
        val emailKey = activeSession.emailKey
        val idToken = activeSession.idToken
        // The failure is caught here and only restores the key, so perform never throws from this
        // call. Adding a key already in the set leaves it unchanged.
        runCatching { client.cancelFriendRequest(emailKey, targetUserKey, idToken) }
            .onFailure { sentRequests.value = sentRequests.value + targetUserKey }
    }
}
