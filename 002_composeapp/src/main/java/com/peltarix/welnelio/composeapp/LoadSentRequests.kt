package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient

/** Fetches the sent friend requests, returning an empty set on failure. */
suspend fun loadSentRequests(
    client: FirebaseRestClient,
    session: AuthSession,
): Set<String> = try {
    client.getSentRequests(session.emailKey, session.idToken)
} catch (_: Throwable) {
    // Any error reads as no sent requests, indistinguishable from a genuine empty result.
    emptySet()
}
