/*
 * Restores a saved sign-in at app start and marks startup as ready. With no session it only sets
 * the loaded and ready flags. Otherwise it starts a background token refresh, loads the profile if
 * none is held, caches it, and resolves the first route only once the splash has finished. Both
 * the success and the failure path set profileLoaded and startupReady, so startup does not stall
 * on a failed profile load.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteChatThread
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.navigation.AppRoute
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient
import com.peltarix.welnelio.composeapp.storage.CachedProfileSnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun restoreSessionForStartup(
    coroutineScope: CoroutineScope,
    session: MutableState<AuthSession?>,
    profileLoaded: MutableState<Boolean>,
    startupReady: MutableState<Boolean>,
    startupSessionRefreshedFor: MutableState<String?>,
    client: FirebaseRestClient,
    errorMessage: MutableState<String?>,
    currentProfile: MutableState<RemoteUser?>,
    cachedProfileSnapshot: MutableState<CachedProfileSnapshot?>,
    friendThreads: MutableState<List<RemoteChatThread>>,
    splashReady: MutableState<Boolean>,
    pendingLaunchRoute: MutableState<AppRoute?>,
    backStack: MutableState<List<AppRoute>>,
) {
    val active = session.value ?: run {
        profileLoaded.value = true
        startupReady.value = true
        return
    }
    // Refresh the stored tokens once per refresh token, in the background.
    if (startupSessionRefreshedFor.value != active.refreshToken) {
        // Launched, not awaited, so the profile lookup below goes ahead at once with the
        // pre-refresh idToken.
        coroutineScope.launch {
            runCatching {
                client.refreshSession(active)
            }.onSuccess { refreshed ->
                // Only while the same session is still signed in: a logout or a newer sign-in stays.
                session.value?.takeIf { it.refreshToken == active.refreshToken }?.let {
                    session.value = it.copy(idToken = refreshed.idToken, refreshToken = refreshed.refreshToken)
                }
            }
            // Runs after success and after failure, because runCatching holds the error, so a
            // failed refresh is not retried for the same token.
            startupSessionRefreshedFor.value = session.value?.refreshToken
        }
    }
    errorMessage.value = null
    try {
        // Fetched only when nothing is held yet, and a null result keeps the current value.
        if (currentProfile.value == null) {
            val resolvedProfile = resolveExistingProfile(
                client,
                session,
                active.emailKey,
                active.email,
                active.idToken,
            )
            currentProfile.value = resolvedProfile ?: currentProfile.value
        }
        cacheProfile(session, cachedProfileSnapshot, friendThreads, currentProfile.value)
        profileLoaded.value = true
        startupReady.value = true
        // While the splash is still showing, the route is left unresolved here.
        if (splashReady.value) {
            resolveStartupRoute(session, profileLoaded, pendingLaunchRoute, backStack)
        }
    } catch (e: Exception) {
        profileLoaded.value = true
        startupReady.value = true
        errorMessage.value = null
        if (splashReady.value) {
            resolveStartupRoute(session, profileLoaded, pendingLaunchRoute, backStack)
        }
    }
}
