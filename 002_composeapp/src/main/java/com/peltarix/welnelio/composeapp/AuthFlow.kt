/*
 * Turns sign-in, sign-up, profile setup and drawer clicks into updates of the app's shared Compose
 * state, which every function receives as MutableState holders and never owns. login and signup
 * differ only in the auth call and the failure text; both hand off to enterAccount, whose
 * coroutine stores the session, seeds lists from cache, looks up the profile, navigates and then
 * refreshes. saveSetup writes the profile first and only then updates the holders and the route.
 * The drawer handler maps each destination to a route, except Logout, which empties every holder
 * itself and sets the stack to Login without calling navigateTo.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteChatThread
import com.peltarix.welnelio.composeapp.model.RemoteGroup
import com.peltarix.welnelio.composeapp.model.RemoteMessage
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.navigation.AppRoute
import com.peltarix.welnelio.composeapp.navigation.ServiceKind
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient
import com.peltarix.welnelio.composeapp.storage.CachedProfileSnapshot
import com.peltarix.welnelio.composeapp.storage.SessionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Signs in with email and password, then does what signInWithGoogle does after its auth call:
 * keeps the session, shows cached shell data, resolves the profile and opens Setup or Main.
 */
internal fun login(
    scope: CoroutineScope,
    client: FirebaseRestClient,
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
    backStack: MutableState<List<AppRoute>>,
    email: String,
    password: String,
) {
    // The email is trimmed before the call, but the password is passed exactly as typed, so
    // leading or trailing spaces in it count.
    enterAccount(
        { client.signIn(email.trim(), password) }, "Sign-in failed", scope, client, isBusy, errorMessage, startupSessionRefreshedFor,
        session, groups, friendThreads, groupThreads, allUsers, sentRequests, followingSet, followerCounts, myFriends, currentProfile,
        cachedProfileSnapshot, profileLoaded, backStack,
    )
}

/** Creates the account, then enters it like login; a new account has no profile, so Setup opens. */
internal fun signup(
    scope: CoroutineScope,
    client: FirebaseRestClient,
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
    backStack: MutableState<List<AppRoute>>,
    email: String,
    password: String,
) {
    // Only the auth call and the fallback text differ from login; every holder goes through the
    // same enterAccount path.
    enterAccount(
        { client.signUp(email.trim(), password) }, "Sign-up failed", scope, client, isBusy, errorMessage, startupSessionRefreshedFor,
        session, groups, friendThreads, groupThreads, allUsers, sentRequests, followingSet, followerCounts, myFriends, currentProfile,
        cachedProfileSnapshot, profileLoaded, backStack,
    )
}

/**
 * Runs the auth call, then does what signInWithGoogle does after its own: keeps the session, shows
 * cached shell data, resolves the profile and opens Setup or Main. A failure shows its message.
 */
private fun enterAccount(
    authCall: suspend () -> AuthSession,
    failure: String,
    scope: CoroutineScope,
    client: FirebaseRestClient,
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
    backStack: MutableState<List<AppRoute>>,
) {
    // launch returns at once, so the caller learns the outcome only through the holders: isBusy,
    // errorMessage, session and the back stack.
    scope.launch {
        // The busy flag is raised and the old error cleared before any network work, and the
        // finally block always lowers the flag again.
        isBusy.value = true
        errorMessage.value = null
        try {
            val authSession = authCall()
            // A failure to persist the session is swallowed, so sign-in still goes on with the
            // session held only in memory.
            runCatching { SessionStore.saveAuthSession(authSession) }
            // Records the new session's refresh token in startupSessionRefreshedFor; Logout resets
            // the same holder to null.
            startupSessionRefreshedFor.value = authSession.refreshToken
            session.value = authSession
            // The cached lists are put into the holders before the profile lookup runs, so they
            // are already filled while that call is in progress.
            seedShellDataFromCache(accountCacheKey(authSession), groups, friendThreads, groupThreads, allUsers, sentRequests, followingSet, followerCounts, myFriends)
            // A null result means the account has no stored profile, which later picks Setup; a
            // freshly created account takes this path.
            currentProfile.value = resolveExistingProfile(client, session, authSession.emailKey, authSession.email, authSession.idToken)
            cacheProfile(session, cachedProfileSnapshot, friendThreads, currentProfile.value)
            // profileLoaded is set only after currentProfile holds the looked-up value (or null),
            // so readers of the flag see the final profile.
            profileLoaded.value = true
            // The route comes from the profile just resolved: null gives Setup, anything else
            // gives Main, and replace is set so it takes the place of the current entry.
            navigateTo(
                scope, session, client, isBusy, allUsers, sentRequests, followingSet, followerCounts, myFriends, errorMessage, backStack,
                route = if (currentProfile.value == null) AppRoute.Setup else AppRoute.Main,
                replace = true,
            )
            // Runs after navigation has been started, so the shell data refresh follows the screen
            // change instead of holding it up.
            refreshShellData(scope, session, client, groups, friendThreads, groupThreads, allUsers, sentRequests, followingSet, followerCounts, myFriends, currentProfile, cachedProfileSnapshot)
        } catch (e: Exception) {
            // A thrown exception that has no message shows the per-call label instead, for example
            // "Sign-in failed" for login.
            errorMessage.value = e.message ?: failure
        } finally {
            isBusy.value = false
        }
    }
}

/**
 * Saves the own profile under the account's key. From EditProfile it goes back; from Setup it opens
 * Main and loads the shell data.
 */
internal fun saveSetup(
    scope: CoroutineScope,
    session: MutableState<AuthSession?>,
    client: FirebaseRestClient,
    isBusy: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    currentProfile: MutableState<RemoteUser?>,
    cachedProfileSnapshot: MutableState<CachedProfileSnapshot?>,
    friendThreads: MutableState<List<RemoteChatThread>>,
    groups: MutableState<List<RemoteGroup>>,
    groupThreads: MutableState<List<RemoteChatThread>>,
    allUsers: MutableState<List<RemoteUser>>,
    sentRequests: MutableState<Set<String>>,
    followingSet: MutableState<Set<String>>,
    followerCounts: MutableState<Map<String, Int>>,
    myFriends: MutableState<Set<String>>,
    backStack: MutableState<List<AppRoute>>,
    profile: RemoteUser,
) {
    // Without an active session the function returns before launching, so neither isBusy nor
    // errorMessage changes.
    val active = session.value ?: return
    scope.launch {
        isBusy.value = true
        errorMessage.value = null
        try {
            val saved = profile.copy(userKey = active.emailKey, email = profile.email.ifBlank { active.email })
            // The backend save comes first, so if it throws, currentProfile and the cache keep
            // their old values and only the error is shown.
            client.saveProfile(active.emailKey, active.idToken, saved)
            currentProfile.value = saved
            cacheProfile(session, cachedProfileSnapshot, friendThreads, saved)
            // The route on top of the stack decides the exit: EditProfile goes back one step; any
            // other route, as after Setup, replaces the stack top with Main and reloads the shell
            // data.
            if (backStack.value.lastOrNull() == AppRoute.EditProfile) {
                navigateBack(backStack)
            } else {
                navigateTo(scope, session, client, isBusy, allUsers, sentRequests, followingSet, followerCounts, myFriends, errorMessage, backStack, AppRoute.Main, replace = true)
                refreshShellData(scope, session, client, groups, friendThreads, groupThreads, allUsers, sentRequests, followingSet, followerCounts, myFriends, currentProfile, cachedProfileSnapshot)
            }
        } catch (e: Exception) {
            // A save failure leaves the user on the same screen with this fallback text when the
            // exception has no message.
            errorMessage.value = e.message ?: "Could not save the profile"
        } finally {
            isBusy.value = false
        }
    }
}

/** Opens the drawer destination's route; Logout clears the saved session and every holder and returns to Login. */
internal fun handleDrawerDestinationClick(
    session: MutableState<AuthSession?>,
    scope: CoroutineScope,
    client: FirebaseRestClient,
    sentRequests: MutableState<Set<String>>,
    followingSet: MutableState<Set<String>>,
    myFriends: MutableState<Set<String>>,
    allUsers: MutableState<List<RemoteUser>>,
    followerCounts: MutableState<Map<String, Int>>,
    isBusy: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    backStack: MutableState<List<AppRoute>>,
    currentProfile: MutableState<RemoteUser?>,
    cachedProfileSnapshot: MutableState<CachedProfileSnapshot?>,
    groups: MutableState<List<RemoteGroup>>,
    friendThreads: MutableState<List<RemoteChatThread>>,
    groupThreads: MutableState<List<RemoteChatThread>>,
    activeMessages: MutableState<List<RemoteMessage>>,
    profileLoaded: MutableState<Boolean>,
    startupSessionRefreshedFor: MutableState<String?>,
    destination: DrawerDestination,
) {
    // Every destination except Logout yields a route that is opened at the end through navigateTo.
    val route: AppRoute = when (destination) {
        // The profile route uses the own emailKey; with no session it gets an empty key.
        DrawerDestination.Profile -> AppRoute.Profile(session.value?.emailKey.orEmpty())
        DrawerDestination.WaveFeed -> AppRoute.WaveFeed
        DrawerDestination.Notifications -> AppRoute.AllNotifications
        DrawerDestination.Chats -> AppRoute.Main
        DrawerDestination.FindPeople -> AppRoute.FindUsers
        DrawerDestination.Requests -> AppRoute.Requests
        DrawerDestination.FadaBot -> AppRoute.FadaBot
        DrawerDestination.AlfadaWeb -> AppRoute.AlfadaWeb
        DrawerDestination.AlfadaMeet -> AppRoute.ServicePortal(ServiceKind.Meet)
        DrawerDestination.Alfadamail -> AppRoute.ServicePortal(ServiceKind.Mail)
        DrawerDestination.Alfidyu -> AppRoute.ServicePortal(ServiceKind.Video)
        DrawerDestination.Translate -> AppRoute.ServicePortal(ServiceKind.Translate)
        DrawerDestination.Map -> AppRoute.ServicePortal(ServiceKind.Map)
        DrawerDestination.Pay -> AppRoute.ServicePortal(ServiceKind.Pay)
        DrawerDestination.Ride -> AppRoute.ServicePortal(ServiceKind.Ride)
        DrawerDestination.Meals -> AppRoute.ServicePortal(ServiceKind.Meals)
        DrawerDestination.Courier -> AppRoute.ServicePortal(ServiceKind.Courier)
        DrawerDestination.Ads -> AppRoute.ServicePortal(ServiceKind.Ads)
        DrawerDestination.Job -> AppRoute.ServicePortal(ServiceKind.Jobs)
        // Store and Settings share the generic Feature route, told apart only by the destination's
        // title.
        DrawerDestination.Store, DrawerDestination.Settings -> AppRoute.Feature(destination.title)
        // The saved session is cleared first, and a failure there is ignored, so the in-memory
        // logout always completes.
        DrawerDestination.Logout -> {
            runCatching { SessionStore.clearAuthSession() }
            session.value = null
            currentProfile.value = null
            cachedProfileSnapshot.value = null
            groups.value = emptyList()
            friendThreads.value = emptyList()
            groupThreads.value = emptyList()
            allUsers.value = emptyList()
            activeMessages.value = emptyList()
            sentRequests.value = emptySet()
            followingSet.value = emptySet()
            myFriends.value = emptySet()
            followerCounts.value = emptyMap()
            startupSessionRefreshedFor.value = null
            // Set to true together with a null currentProfile, so the no-profile state is stored
            // as loaded, not as pending.
            profileLoaded.value = true
            errorMessage.value = null
            // The whole stack is replaced with Login alone, and the return skips navigateTo, so no
            // earlier screen stays behind it.
            backStack.value = listOf(AppRoute.Login)
            return
        }
    }
    // Only Chats, which maps to Main, replaces the current entry; every other destination is
    // passed with replace false.
    navigateTo(scope, session, client, isBusy, allUsers, sentRequests, followingSet, followerCounts, myFriends, errorMessage, backStack, route, replace = route == AppRoute.Main)
}
