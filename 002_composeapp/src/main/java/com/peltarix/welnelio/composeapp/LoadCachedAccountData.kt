/*
 * Fills the given Compose states from the local caches of the signed-in account. The account key
 * comes from the session. With no session the key is null, so the profile snapshot and the current
 * profile are both set to null and the shell lists are left as they were.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteChatThread
import com.peltarix.welnelio.composeapp.model.RemoteGroup
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.storage.CachedProfileSnapshot
import com.peltarix.welnelio.composeapp.storage.ChatCacheStore
import com.peltarix.welnelio.composeapp.storage.ProfileCacheStore
import com.peltarix.welnelio.composeapp.storage.ShellMemoryCache

internal fun loadCachedAccountData(
    sessionState: MutableState<AuthSession?>,
    cachedProfileSnapshotState: MutableState<CachedProfileSnapshot?>,
    currentProfileState: MutableState<RemoteUser?>,
    allUsersState: MutableState<List<RemoteUser>>,
    groupsState: MutableState<List<RemoteGroup>>,
    friendThreadsState: MutableState<List<RemoteChatThread>>,
    groupThreadsState: MutableState<List<RemoteChatThread>>,
    sentRequestsState: MutableState<Set<String>>,
    followingSetState: MutableState<Set<String>>,
    followerCountsState: MutableState<Map<String, Int>>,
    myFriendsState: MutableState<Set<String>>,
) {
    val activeSession = sessionState.value
    val activeAccountKey = activeSession?.accountCacheKey()
    // The let runs the store lookup only for a non-null key; a key with no cached profile also
    // yields null here.
    cachedProfileSnapshotState.value = activeAccountKey?.let(ProfileCacheStore::loadCachedProfile)
    val snapshot = cachedProfileSnapshotState.value
    currentProfileState.value = snapshot?.profile

    // Shell seeding needs an account key, so it is skipped without one. Note that allUsersState
    // sits in a different argument position here than in this function's own parameter list.
    if (activeAccountKey != null) {
        seedShellDataFromCache(
            activeAccountKey, groupsState, friendThreadsState, groupThreadsState, allUsersState, sentRequestsState,
            followingSetState, followerCountsState, myFriendsState,
        )
    }
}
