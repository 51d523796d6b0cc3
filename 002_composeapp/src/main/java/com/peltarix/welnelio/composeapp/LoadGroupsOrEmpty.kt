/*
 * Loads the groups through the client. Only the session's idToken is sent; unlike the joined-group
 * loaders, no user key is passed here.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteGroup
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient

/**
 * A failed group load yields an empty list; the exception is not rethrown.
 */
internal suspend fun loadGroupsOrEmpty(
    client: FirebaseRestClient,
    session: AuthSession,
): List<RemoteGroup> = runCatching {
    client.loadGroups(session.idToken)
}.getOrElse { emptyList() }
