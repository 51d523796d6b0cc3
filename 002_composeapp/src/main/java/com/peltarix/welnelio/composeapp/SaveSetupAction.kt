/*
 * Packages everything the setup save needs into a function object that takes a RemoteUser and
 * forwards it to saveSetup. It captures a coroutine scope, the Firebase REST client, the busy and
 * error flags, the session and profile holders, and the shared collections for threads, groups,
 * users, requests, follows, counts, friends and navigation. A caller builds it once and can invoke
 * it for each save, because each state is held as a MutableState reference rather than a copied
 * value.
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
 * Every constructor parameter is stored unchanged and passed through by name, so adding a
 * parameter to saveSetup means adding it here too.
 */
internal class SaveSetupAction(
    private val scope: CoroutineScope,
    private val session: MutableState<AuthSession?>,
    private val client: FirebaseRestClient,
    private val isBusy: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val currentProfile: MutableState<RemoteUser?>,
    private val cachedProfileSnapshot: MutableState<CachedProfileSnapshot?>,
    private val friendThreads: MutableState<List<RemoteChatThread>>,
    private val groups: MutableState<List<RemoteGroup>>,
    private val groupThreads: MutableState<List<RemoteChatThread>>,
    private val allUsers: MutableState<List<RemoteUser>>,
    private val sentRequests: MutableState<Set<String>>,
    private val followingSet: MutableState<Set<String>>,
    private val followerCounts: MutableState<Map<String, Int>>,
    private val myFriends: MutableState<Set<String>>,
    private val backStack: MutableState<List<AppRoute>>
) : (RemoteUser) -> Unit {
    /**
     * The incoming user reaches saveSetup under the parameter name profile; nothing else is done
     * with it here.
     */
    override fun invoke(user: RemoteUser) {
        saveSetup(
            scope = scope,
            session = session,
            client = client,
            isBusy = isBusy,
            errorMessage = errorMessage,
            currentProfile = currentProfile,
            cachedProfileSnapshot = cachedProfileSnapshot,
            friendThreads = friendThreads,
            groups = groups,
            groupThreads = groupThreads,
            allUsers = allUsers,
            sentRequests = sentRequests,
            followingSet = followingSet,
            followerCounts = followerCounts,
            myFriends = myFriends,
            backStack = backStack,
            profile = user
        )
    }
}
