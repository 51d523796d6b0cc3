/*
 * Wraps a fixed set of shared Compose state holders, a coroutine scope and a REST client into a
 * single callable that takes a DrawerDestination, so a drawer item can be handed one plain
 * function value. Each call passes every captured holder, along with the chosen destination,
 * straight to handleDrawerDestinationClick, and the class adds no logic of its own.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteChatThread
import com.peltarix.welnelio.composeapp.model.RemoteGroup
import com.peltarix.welnelio.composeapp.model.RemoteMessage
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.navigation.AppRoute
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient
import com.peltarix.welnelio.composeapp.storage.CachedProfileSnapshot
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the MutableState containers themselves rather than their values, so the handler reads
 * whatever each holds at click time and its writes land in the same containers other code
 * observes; one instance can be invoked any number of times.
 */
private class DrawerDestinationClick23(
    private val session: MutableState<AuthSession?>,
    private val scope: CoroutineScope,
    private val client: FirebaseRestClient,
    private val sentRequests: MutableState<Set<String>>,
    private val followingSet: MutableState<Set<String>>,
    private val myFriends: MutableState<Set<String>>,
    private val allUsers: MutableState<List<RemoteUser>>,
    private val followerCounts: MutableState<Map<String, Int>>,
    private val isBusy: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val backStack: MutableState<List<AppRoute>>,
    private val currentProfile: MutableState<RemoteUser?>,
    private val cachedProfileSnapshot: MutableState<CachedProfileSnapshot?>,
    private val groups: MutableState<List<RemoteGroup>>,
    private val friendThreads: MutableState<List<RemoteChatThread>>,
    private val groupThreads: MutableState<List<RemoteChatThread>>,
    private val activeMessages: MutableState<List<RemoteMessage>>,
    private val profileLoaded: MutableState<Boolean>,
    private val startupSessionRefreshedFor: MutableState<String?>,
) : (DrawerDestination) -> Unit {
    override fun invoke(destination: DrawerDestination) {
        // Named arguments matter here because several parameters share a type, such as the three
        // MutableState<Set<String>> sets, and a positional call would compile even if two were
        // swapped.
        handleDrawerDestinationClick(
            session = session,
            scope = scope,
            client = client,
            sentRequests = sentRequests,
            followingSet = followingSet,
            myFriends = myFriends,
            allUsers = allUsers,
            followerCounts = followerCounts,
            isBusy = isBusy,
            errorMessage = errorMessage,
            backStack = backStack,
            currentProfile = currentProfile,
            cachedProfileSnapshot = cachedProfileSnapshot,
            groups = groups,
            friendThreads = friendThreads,
            groupThreads = groupThreads,
            activeMessages = activeMessages,
            profileLoaded = profileLoaded,
            startupSessionRefreshedFor = startupSessionRefreshedFor,
            destination = destination
        )
    }
}
