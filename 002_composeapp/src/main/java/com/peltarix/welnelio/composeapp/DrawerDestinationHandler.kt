/*
 * Turns a drawer selection into the full drawer-click handling. The returned callback forwards the
 * chosen destination to handleDrawerDestinationClick, together with the session, network client,
 * social sets, user and chat lists, busy and error flags, profile caches and back stack.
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
 * The lambda holds the state objects themselves, so each click reads and writes their current
 * values. Arguments go out by position in the same order as these parameters, followed by the
 * destination. Several parameters share a type, such as the three Set<String> sets and the two
 * thread lists, so a mismatched reordering would still compile but swap state.
 */
internal fun drawerDestinationHandler(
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
): (DrawerDestination) -> Unit = { destination: DrawerDestination ->
  handleDrawerDestinationClick(
    session, scope, client,
    sentRequests, followingSet, myFriends, allUsers, followerCounts,
    isBusy, errorMessage, backStack, currentProfile,
    cachedProfileSnapshot, groups, friendThreads, groupThreads,
    activeMessages, profileLoaded, startupSessionRefreshedFor, destination
  )
}
