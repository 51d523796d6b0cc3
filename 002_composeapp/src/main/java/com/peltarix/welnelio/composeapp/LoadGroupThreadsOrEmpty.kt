/*
 * Loads the group chat threads for the signed-in user. The user is addressed by the session's
 * emailKey, and the request is authorized by the session's idToken on the client.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteChatThread
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient

/**
 * Any failure in the load yields an empty thread list instead of throwing.
 */
internal suspend fun loadGroupThreadsOrEmpty(
    client: FirebaseRestClient,
    session: AuthSession,
): List<RemoteChatThread> = runCatching {
    client.loadGroupThreads(session.emailKey, session.idToken)
}.getOrElse { emptyList() }
