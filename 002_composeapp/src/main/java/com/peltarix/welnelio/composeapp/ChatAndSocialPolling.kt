/*
 * Runs the periodic refresh loop for the screen that is active when it starts. The route picks one
 * branch: shell screens reload groups, threads, users and social sets every 10 seconds, chat
 * screens reload the open conversation every 3 seconds with a cached fallback, the user search
 * screen refreshes once, and other routes do nothing. The polling loops never return on their own
 * and end only when the calling coroutine is cancelled.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteChatThread
import com.peltarix.welnelio.composeapp.model.RemoteGroup
import com.peltarix.welnelio.composeapp.model.RemoteMessage
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.navigation.AppRoute
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient
import com.peltarix.welnelio.composeapp.storage.CachedProfileSnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

suspend fun updateDataOnIntervals(
    coroutineScope: CoroutineScope,
    session: MutableState<AuthSession?>,
    route: State<AppRoute>,
    groups: MutableState<List<RemoteGroup>>,
    friendThreads: MutableState<List<RemoteChatThread>>,
    groupThreads: MutableState<List<RemoteChatThread>>,
    allUsers: MutableState<List<RemoteUser>>,
    sentRequests: MutableState<Set<String>>,
    followingSet: MutableState<Set<String>>,
    followerCounts: MutableState<Map<String, Int>>,
    myFriends: MutableState<Set<String>>,
    client: FirebaseRestClient,
    currentProfile: MutableState<RemoteUser?>,
    cachedProfileSnapshot: MutableState<CachedProfileSnapshot?>,
    ownChatIdentityKeys: Set<String>,
    activeMessages: MutableState<List<RemoteMessage>>,
    isBusy: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
) {
    // Taken once before any loop, so every fallback read below uses the account that was signed in
    // when polling began, even if the session changes later.
    val accountKey = session.value?.accountCacheKey().orEmpty()
    // The branch is fixed by the route at entry, but the chat loop reads route.value again on each
    // pass, so both the request and the cache key follow the current route.
    when (route.value) {
        AppRoute.Main, AppRoute.FriendsGroups -> {
            // Shell data is refreshed every 10 seconds.
            refreshShellDataNow(session, groups, friendThreads, groupThreads, allUsers, sentRequests, followingSet, followerCounts, myFriends, client, currentProfile, cachedProfileSnapshot)
            // Cancellation takes effect at delay, which is the only way out of this loop.
            while (true) {
                delay(10_000)
                refreshShellDataNow(session, groups, friendThreads, groupThreads, allUsers, sentRequests, followingSet, followerCounts, myFriends, client, currentProfile, cachedProfileSnapshot)
            }
        }
        is AppRoute.Chat, is AppRoute.GroupChat -> {
            // Messages are polled every 3 seconds; on failure the cached messages are shown.
            try {
                loadConversationMessages(client, session, ownChatIdentityKeys, currentProfile, allUsers, friendThreads, activeMessages, groupThreads, groups, route.value, forceRefresh = true)
            } catch (e: Exception) {
                // A failed fetch replaces the visible list with the cached messages for this
                // account and conversation, so the screen still shows content when the network
                // call throws.
                activeMessages.value = cachedMessages(accountKey, route.value.conversationCacheKey())
            }
            while (true) {
                delay(3_000)
                try {
                    loadConversationMessages(client, session, ownChatIdentityKeys, currentProfile, allUsers, friendThreads, activeMessages, groupThreads, groups, route.value, forceRefresh = true)
                } catch (e: Exception) {
                    // Same fallback on every later poll, so one failure does not stop the loop and
                    // the next successful poll shows fresh messages again.
                    activeMessages.value = cachedMessages(accountKey, route.value.conversationCacheKey())
                }
            }
        }
        AppRoute.FindUsers -> {
            refreshSocialDataNow(session, client, sentRequests, followingSet, myFriends, allUsers, followerCounts, forceRefresh = true)
            // No loop here: the full user list is fetched once, and only when the social refresh
            // left it empty.
            if (allUsers.value.isEmpty()) {
                ensureAllUsersLoaded(coroutineScope, session, allUsers, client, isBusy, errorMessage)
            }
        }
        else -> Unit
    }
}
