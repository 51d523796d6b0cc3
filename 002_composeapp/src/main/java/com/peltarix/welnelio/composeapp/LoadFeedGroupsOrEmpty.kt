/*
 * Asks the repository's client for the group keys joined by the repository's meKey, authorized by
 * the ID token.
 */
package com.peltarix.welnelio.composeapp

/**
 * Any failure yields an empty set; the feed then loads without groups.
 */
internal suspend fun loadFeedGroupsOrEmpty(
    repository: FeedRepository,
    idToken: String
): Set<String> = runCatching {
    repository.client.getJoinedGroups(repository.meKey, idToken)
}.getOrElse { emptySet() }
