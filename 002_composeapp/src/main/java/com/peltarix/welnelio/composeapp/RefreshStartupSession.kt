/*
 * Refreshes the active session over the network. On success it records the new refresh token,
 * saves the session and publishes it to sessionState.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient
import com.peltarix.welnelio.composeapp.storage.SessionStore

internal suspend fun refreshStartupSession(
    client: FirebaseRestClient,
    activeSession: AuthSession,
    startupSessionRefreshedForState: MutableState<String?>,
    sessionState: MutableState<AuthSession?>,
) {
    // An exception thrown by the refresh, or a null result, leaves every state untouched; the
    // error is not rethrown.
    runCatching { client.refreshSession(activeSession) }
        .getOrNull()
        ?.let { refreshedSession ->
            startupSessionRefreshedForState.value = refreshedSession.refreshToken
            // Persisting is best effort; a failure here must not block the refreshed session.
            runCatching { SessionStore.saveAuthSession(refreshedSession) }
            sessionState.value = refreshedSession
        }
}
