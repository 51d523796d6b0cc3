/*
 * Loads the keys that the signed-in user follows. The user is addressed by the session's emailKey,
 * and the request is authorized by its idToken.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient

/**
 * Failure yields an empty set, the same as following nobody.
 */
internal suspend fun loadFollowingOrEmpty(
    client: FirebaseRestClient,
    session: AuthSession,
): Set<String> = runCatching {
    client.getFollowing(session.emailKey, session.idToken)
}.getOrElse { emptySet() }
