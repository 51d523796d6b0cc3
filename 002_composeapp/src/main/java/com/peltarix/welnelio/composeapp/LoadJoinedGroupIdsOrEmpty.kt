/*
 * Does the same lookup as the feed's joined-group loader, but is keyed by the session's emailKey
 * rather than a repository's meKey.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient

/**
 * Failure returns an empty set, indistinguishable from having joined no groups.
 */
private suspend fun loadJoinedGroupIdsOrEmpty(
    client: FirebaseRestClient,
    session: AuthSession,
): Set<String> = runCatching {
    client.getJoinedGroups(session.emailKey, session.idToken)
}.getOrElse { emptySet() }
