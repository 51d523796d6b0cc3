/*
 * Signs in with a Google ID token and prepares the app shell for that account. It marks the UI
 * busy, trades the token for an AuthSession, stores it, and fills shared state from the account's
 * cache. It then resolves the profile, navigates to Setup or Main, and starts a shell refresh.
 * Every MutableState passed in is shared UI state that this function writes; any exception becomes
 * the error message, and the finally block always clears busy.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteChatThread
import com.peltarix.welnelio.composeapp.model.RemoteGroup
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.navigation.AppRoute
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient
import com.peltarix.welnelio.composeapp.storage.CachedProfileSnapshot
import com.peltarix.welnelio.composeapp.storage.SessionStore

import kotlinx.coroutines.CoroutineScope

internal suspend fun signInWithGoogle(
    client: FirebaseRestClient,
    googleIdToken: String,
    isBusy: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    startupSessionRefreshedFor: MutableState<String?>,
    session: MutableState<AuthSession?>,
    groups: MutableState<List<RemoteGroup>>,
    friendThreads: MutableState<List<RemoteChatThread>>,
    groupThreads: MutableState<List<RemoteChatThread>>,
    allUsers: MutableState<List<RemoteUser>>,
    sentRequests: MutableState<Set<String>>,
    followingSet: MutableState<Set<String>>,
    followerCounts: MutableState<Map<String, Int>>,
    myFriends: MutableState<Set<String>>,
    currentProfile: MutableState<RemoteUser?>,
    cachedProfileSnapshot: MutableState<CachedProfileSnapshot?>,
    profileLoaded: MutableState<Boolean>,
    scope: kotlinx.coroutines.CoroutineScope,
    backStack: MutableState<List<AppRoute>>
) {
    // Busy is set and the old error cleared before the network call, so the UI shows progress and
    // no stale message.
    isBusy.value = true
    errorMessage.value = null
    try {
        val authSession = client.signInWithGoogleIdToken(googleIdToken)
        // Saving the session is best effort: a storage failure is swallowed and sign-in goes on
        // with the session held in memory.
        runCatching { SessionStore.saveAuthSession(authSession) }
        startupSessionRefreshedFor.value = authSession.refreshToken
        session.value = authSession
        // Cached data for this account fills the lists first, so screens have content before
        // refreshShellData runs at the end.
        seedShellDataFromCache(
            cacheKey = accountCacheKey(authSession),
            groups = groups,
            friendThreads = friendThreads,
            groupThreads = groupThreads,
            allUsers = allUsers,
            sentRequests = sentRequests,
            followingSet = followingSet,
            followerCounts = followerCounts,
            myFriends = myFriends
        )
        // A null result sends navigation to Setup below, and a non-null one to Main.
        val resolvedProfile = resolveExistingProfile(
            client = client,
            session = session,
            emailKey = authSession.emailKey,
            email = authSession.email,
            idToken = authSession.idToken
        )
        currentProfile.value = resolvedProfile
        // This reads the value just assigned, so the cached snapshot matches the resolved profile.
        cacheProfile(session, cachedProfileSnapshot, friendThreads, currentProfile.value)
        // This is set even when the profile is null; it marks that the lookup finished, not that a
        // profile exists.
        profileLoaded.value = true
        navigateTo(
            scope = scope,
            session = session,
            client = client,
            isBusy = isBusy,
            allUsers = allUsers,
            sentRequests = sentRequests,
            followingSet = followingSet,
            followerCounts = followerCounts,
            myFriends = myFriends,
            errorMessage = errorMessage,
            backStack = backStack,
            route = if (currentProfile.value == null) AppRoute.Setup else AppRoute.Main,
            replace = true
        )
        refreshShellData(
            scope = scope,
            session = session,
            client = client,
            groups = groups,
            friendThreads = friendThreads,
            groupThreads = groupThreads,
            allUsers = allUsers,
            sentRequests = sentRequests,
            followingSet = followingSet,
            followerCounts = followerCounts,
            myFriends = myFriends,
            currentProfile = currentProfile,
            cachedProfileSnapshot = cachedProfileSnapshot
        )
    } catch (e: Exception) {
        // Failures after navigation also land here, with session already set; an exception with no
        // message falls back to fixed text.
        errorMessage.value = e.message ?: "Google sign-in failed"
    } finally {
        isBusy.value = false
    }
}
