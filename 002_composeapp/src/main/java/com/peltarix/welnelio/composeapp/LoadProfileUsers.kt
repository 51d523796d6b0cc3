/*
 * Loads users through the repository's client with the given ID token.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemoteUser

/**
 * Any thrown failure gives an empty list instead of propagating.
 */
internal suspend fun FeedRepository.loadProfileUsers(idToken: String): List<RemoteUser> =
    runCatching { client.loadUsers(idToken) }.getOrDefault(emptyList())
