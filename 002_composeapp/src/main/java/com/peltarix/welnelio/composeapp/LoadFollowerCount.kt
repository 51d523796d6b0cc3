/*
 * Counts a user's followers by fetching the whole follower collection and taking its size. The
 * count is paired with the user's key, so each result carries whose count it is.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient

/**
 * A user with 3 followers gives userKey to 3; a failed fetch gives null.
 */
internal suspend fun loadFollowerCount(
    user: RemoteUser,
    client: FirebaseRestClient,
    session: AuthSession,
): Pair<String, Int>? = runCatching {
    client.getFollowers(user.userKey, session.idToken).size
}.getOrNull()?.let { user.userKey to it }
