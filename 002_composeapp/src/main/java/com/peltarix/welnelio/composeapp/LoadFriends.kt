package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient

/** Fetches the friends of the session's user, returning an empty set on failure. */
suspend fun loadFriends(
    client: FirebaseRestClient,
    session: AuthSession,
): Set<String> = try {
    client.getFriends(session.emailKey, session.idToken)
} catch (_: Throwable) {
    // Failure looks identical to having no friends; callers cannot tell the two apart.
    emptySet()
}
