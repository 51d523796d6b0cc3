/*
 * Bundles many shared Compose states into one function object, so it can be passed wherever a
 * (DrawerDestination) -> Unit callback is expected. Each click forwards every captured state, plus
 * the clicked destination, to handleDrawerDestinationClick. That function does the real work. The
 * handler keeps references to the MutableState holders, so any write the function makes is seen by
 * everything else that reads those same states.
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
 * Arguments are passed by position in constructor order. Several parameters share a type, such as
 * the three MutableState<Set<String>> sets and the two thread lists. Swapping any of them would
 * still compile while mixing up which state gets updated.
 */
internal class DrawerDestinationClickHandler(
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
    /**
     * The expression body returns whatever handleDrawerDestinationClick returns. That must be Unit
     * to satisfy the function-type override.
     */
    override fun invoke(destination: DrawerDestination) =
        handleDrawerDestinationClick(
            session,
            scope,
            client,
            sentRequests,
            followingSet,
            myFriends,
            allUsers,
            followerCounts,
            isBusy,
            errorMessage,
            backStack,
            currentProfile,
            cachedProfileSnapshot,
            groups,
            friendThreads,
            groupThreads,
            activeMessages,
            profileLoaded,
            startupSessionRefreshedFor,
            destination,
        )
}
