/*
 * Fetches the whole user list through the repository's client; unlike the other feed loaders, only
 * the ID token is passed.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemoteUser

/**
 * Any failure yields an empty user list rather than an exception.
 */
internal suspend fun loadFeedUsersOrEmpty(
    repository: FeedRepository,
    idToken: String
): List<RemoteUser> = runCatching {
    repository.client.loadUsers(idToken)
}.getOrElse { emptyList() }
