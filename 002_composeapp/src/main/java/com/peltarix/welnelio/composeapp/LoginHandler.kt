/*
 * Gives the login screen a two-string callback that runs login with the entered username and
 * password. It also passes along the busy and error flags, session, groups, threads, users, social
 * sets, profile caches and back stack.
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

import kotlinx.coroutines.CoroutineScope

/**
 * Arguments reach login by position in this parameter order, with username and password last.
 * friendThreads and groupThreads share a type, as do sentRequests, followingSet and myFriends, so
 * any reordering must match on both sides.
 */
internal fun loginHandler(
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
): (String, String) -> Unit = { username: String, password: String ->
  login(
    scope, client, isBusy, errorMessage, startupSessionRefreshedFor,
    session, groups, friendThreads, groupThreads,
    allUsers, sentRequests, followingSet, followerCounts, myFriends,
    currentProfile, cachedProfileSnapshot, profileLoaded,
    backStack,
    username, password
  )
}
