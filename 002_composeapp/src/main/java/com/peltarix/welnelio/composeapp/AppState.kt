/*
 * Navigation over the backStack list, the startup route decision, and the loading of cached and
 * remote account data into the MutableState holders the screens read. Data comes from three tiers:
 * ShellMemoryCache first, then ChatCacheStore on disk, then the network client, and each network
 * refresh writes its result back to both caches. Refreshes that can outlive a sign-out or an
 * account switch compare the session's cache key before and after, and drop their results if it
 * changed. All coroutines run on whatever scope the caller supplies.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteChatThread
import com.peltarix.welnelio.composeapp.model.RemoteGroup
import com.peltarix.welnelio.composeapp.model.RemoteMessage
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.model.UserProfile
import com.peltarix.welnelio.composeapp.navigation.AppRoute
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient
import com.peltarix.welnelio.composeapp.storage.CachedProfileSnapshot
import com.peltarix.welnelio.composeapp.storage.ChatCacheStore
import com.peltarix.welnelio.composeapp.storage.ProfileCacheStore
import com.peltarix.welnelio.composeapp.storage.ShellData
import com.peltarix.welnelio.composeapp.storage.ShellMemoryCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** The key the account's caches are kept under: its email key. */
fun AuthSession.accountCacheKey(): String = emailKey.ifBlank { localId.orEmpty() }

/**
 * Without the JvmName, this function and the extension above would compile to the same JVM
 * signature in this file's class.
 */
@JvmName("accountCacheKeyOf")
fun accountCacheKey(session: AuthSession): String = session.accountCacheKey()

/**
 * A blank username falls back to the full name, and verifiedBatch becomes verifiedBadge.
 */
fun RemoteUser.toUserProfile(): UserProfile = UserProfile(
    userId = userKey,
    username = username.ifBlank { fullName },
    email = email,
    imageUrl = profileImage,
    bio = bio,
    accountType = accountType,
    verifiedBadge = verifiedBatch,
    verifiedUntil = verifiedUntil,
)

/** Drops the top route; the last one stays. */
fun navigateBack(backStack: MutableState<List<AppRoute>>) {
    // A stack of one is left as it is, so last() on the stack always has an entry.
    if (backStack.value.size > 1) backStack.value = backStack.value.dropLast(1)
}

/**
 * No session: Login. A session whose account has no profile yet: Setup. Else Main, with a pending
 * launch route on top. Waits while the profile is still loading.
 */
fun resolveStartupRoute(
    session: MutableState<AuthSession?>,
    profileLoaded: MutableState<Boolean>,
    pendingLaunchRoute: MutableState<AppRoute?>,
    backStack: MutableState<List<AppRoute>>,
) {
    val active = session.value
    if (active == null) {
        backStack.value = listOf(AppRoute.Login)
        return
    }
    // With a session but no profile loaded yet, nothing changes; a later call makes the decision.
    if (!profileLoaded.value) return
    // The Setup check reads the on-disk profile cache, not currentProfile, so it depends on the
    // profile having been saved under the account's cache key.
    if (ProfileCacheStore.loadCachedProfile(active.accountCacheKey()) == null) {
        backStack.value = listOf(AppRoute.Setup)
        return
    }
    // The pending route goes on top of Main unless it is Main, which would duplicate it: pending
    // Chat gives Main then Chat, and pending Main or none gives Main alone. Clearing it afterwards
    // makes it open only once.
    backStack.value = listOfNotNull(AppRoute.Main, pendingLaunchRoute.value?.takeIf { it != AppRoute.Main })
    pendingLaunchRoute.value = null
}

/** Opens route (replacing the stack when asked); FindUsers and Profile refresh the social data first. */
internal fun navigateTo(
    scope: CoroutineScope,
    session: MutableState<AuthSession?>,
    client: FirebaseRestClient,
    isBusy: MutableState<Boolean>,
    allUsers: MutableState<List<RemoteUser>>,
    sentRequests: MutableState<Set<String>>,
    followingSet: MutableState<Set<String>>,
    followerCounts: MutableState<Map<String, Int>>,
    myFriends: MutableState<Set<String>>,
    errorMessage: MutableState<String?>,
    backStack: MutableState<List<AppRoute>>,
    route: AppRoute,
    replace: Boolean = false,
) {
    // Any old error is cleared so it does not show on the new screen.
    errorMessage.value = null
    backStack.value = when {
        replace -> listOf(route)
        // Opening the route already on top keeps the stack, so repeated taps do not push
        // duplicates; routes compare by equality.
        backStack.value.lastOrNull() == route -> backStack.value
        else -> backStack.value + route
    }
    // The route opens at once; social data is refreshed without forcing a users reload, then
    // ensureAllUsersLoaded covers an empty list, and the open screen updates as the states change.
    if (route == AppRoute.FindUsers || route is AppRoute.Profile) {
        scope.launch {
            refreshSocialDataNow(session, client, sentRequests, followingSet, myFriends, allUsers, followerCounts, forceRefresh = false)
            ensureAllUsersLoaded(scope, session, allUsers, client, isBusy, errorMessage)
        }
    }
}

/** Loads every user once when the list is still empty; a failure shows its message. */
internal fun ensureAllUsersLoaded(
    scope: CoroutineScope,
    session: MutableState<AuthSession?>,
    allUsers: MutableState<List<RemoteUser>>,
    client: FirebaseRestClient,
    isBusy: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
) {
    val active = session.value ?: return
    // A non-empty list counts as loaded; a failed load leaves it empty, so a later call tries
    // again.
    if (allUsers.value.isNotEmpty()) return
    scope.launch {
        isBusy.value = true
        try {
            allUsers.value = client.loadUsers(active.idToken)
        } catch (e: Exception) {
            errorMessage.value = e.message ?: "Could not load users"
        } finally {
            isBusy.value = false
        }
    }
}

/** The stored profile under any key form of the account, or null when there is none yet. */
internal suspend fun resolveExistingProfile(
    client: FirebaseRestClient,
    session: MutableState<AuthSession?>,
    emailKey: String,
    email: String,
    idToken: String?,
): RemoteUser? {
    // Candidate keys containing a dot are dropped; the first candidate that loads a user wins, and
    // the result is null when none does.
    val keys = buildChatIdentityCandidates(emailKey, email, session.value?.localId).filter { '.' !in it }
    return keys.firstNotNullOfOrNull { key -> client.loadUser(key, idToken) }
}

/** Keeps the own profile as the account's snapshot (memory and ProfileCacheStore); counts already known stay. */
internal fun cacheProfile(
    session: MutableState<AuthSession?>,
    cachedProfileSnapshot: MutableState<CachedProfileSnapshot?>,
    friendThreads: MutableState<List<RemoteChatThread>>,
    profile: RemoteUser?,
) {
    val active = session.value ?: return
    profile ?: return
    // The previous snapshot is reused only for the same user, so counts from another account never
    // carry over.
    val previous = cachedProfileSnapshot.value?.takeIf { it.profile.userKey == profile.userKey }
    // friendCount never drops below the friend thread count: a previous 5 with 3 threads stays 5,
    // and no previous snapshot with 3 threads gives 3.
    val snapshot = (previous ?: CachedProfileSnapshot(profile)).copy(
        profile = profile,
        friendCount = maxOf(previous?.friendCount ?: 0, friendThreads.value.size),
        updatedAt = currentTimeMillis(),
    )
    cachedProfileSnapshot.value = snapshot
    // A failed disk write is ignored; the in-memory snapshot is already set.
    runCatching { ProfileCacheStore.saveCachedProfile(active.accountCacheKey(), snapshot) }
}

/** Fills the shell lists from the memory cache, else from the disk cache; nothing kept leaves them as they are. */
internal fun seedShellDataFromCache(
    cacheKey: String,
    groups: MutableState<List<RemoteGroup>>,
    friendThreads: MutableState<List<RemoteChatThread>>,
    groupThreads: MutableState<List<RemoteChatThread>>,
    allUsers: MutableState<List<RemoteUser>>,
    sentRequests: MutableState<Set<String>>,
    followingSet: MutableState<Set<String>>,
    followerCounts: MutableState<Map<String, Int>>,
    myFriends: MutableState<Set<String>>,
) {
    // An in-memory collection that is present but empty counts as missing and is reloaded from disk.
    allUsers.value = ShellMemoryCache.users(cacheKey).orEmpty().ifEmpty { ChatCacheStore.loadUsers(cacheKey).orEmpty() }
    // Each list falls back on its own, so one seeding may mix tiers, such as groups from memory
    // and friend threads from disk.
    groups.value = ShellMemoryCache.groups(cacheKey).orEmpty().ifEmpty { ChatCacheStore.loadGroups(cacheKey).orEmpty() }
    friendThreads.value = ShellMemoryCache.friendThreads(cacheKey).orEmpty().ifEmpty { ChatCacheStore.loadFriendThreads(cacheKey).orEmpty() }
    groupThreads.value = ShellMemoryCache.groupThreads(cacheKey).orEmpty().ifEmpty { ChatCacheStore.loadGroupThreads(cacheKey).orEmpty() }
    sentRequests.value = ShellMemoryCache.sentRequests(cacheKey).orEmpty().ifEmpty { ChatCacheStore.loadSentRequests(cacheKey).orEmpty() }
    followingSet.value = ShellMemoryCache.following(cacheKey).orEmpty().ifEmpty { ChatCacheStore.loadFollowing(cacheKey).orEmpty() }
    followerCounts.value = ShellMemoryCache.followerCounts(cacheKey).orEmpty().ifEmpty { ChatCacheStore.loadFollowerCounts(cacheKey).orEmpty() }
    myFriends.value = ShellMemoryCache.friends(cacheKey).orEmpty().ifEmpty { ChatCacheStore.loadFriends(cacheKey).orEmpty() }
}

/**
 * Starts refreshShellDataNow on the given scope and returns at once; callers do not wait for it.
 */
internal fun refreshShellData(
    scope: CoroutineScope,
    session: MutableState<AuthSession?>,
    client: FirebaseRestClient,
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
) {
    scope.launch {
        refreshShellDataNow(session, groups, friendThreads, groupThreads, allUsers, sentRequests, followingSet, followerCounts, myFriends, client, currentProfile, cachedProfileSnapshot)
    }
}

/**
 * Loads the groups and threads in parallel with the social data (each failure reads as empty),
 * publishes them, keeps them in ShellMemoryCache and ChatCacheStore, and updates the own
 * snapshot's counts.
 */
internal suspend fun refreshShellDataNow(
    session: MutableState<AuthSession?>,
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
) = coroutineScope {
    val active = session.value ?: return@coroutineScope
    // The three loads start before the social refresh, so they run while it is in progress; inside
    // coroutineScope, this call returns only after all of them finish.
    val loadedGroups = async { loadGroupsOrEmpty(client, active) }
    val loadedGroupThreads = async { loadGroupThreadsOrEmpty(client, active) }
    val loadedFriendThreads = async { loadFriendThreadsOrEmpty(client, active) }
    refreshSocialDataNow(session, client, sentRequests, followingSet, myFriends, allUsers, followerCounts, forceRefresh = true)
    // If the account changed meanwhile, nothing is published or cached, though coroutineScope
    // still waits for the started loads.
    if (session.value?.accountCacheKey() != active.accountCacheKey()) return@coroutineScope
    groups.value = loadedGroups.await()
    friendThreads.value = loadedFriendThreads.await()
    groupThreads.value = loadedGroupThreads.await()
    // Built from the states just written, including the users and social sets that
    // refreshSocialDataNow published.
    val data = ShellData(
        allUsers.value, groups.value, friendThreads.value, groupThreads.value,
        sentRequests.value, followingSet.value, followerCounts.value, myFriends.value,
    )
    // Both caches get the same data under the account key; a failed disk write is ignored.
    ShellMemoryCache.update(active.accountCacheKey()) { data }
    runCatching { ChatCacheStore.saveShellData(active.accountCacheKey(), data) }
    // The own profile is replaced only when the users list holds the account's email key.
    data.users.firstOrNull { it.userKey == active.emailKey }?.let { currentProfile.value = it }
    // Counts change only when a snapshot exists; a missing follower count keeps the old value.
    cachedProfileSnapshot.value?.let { snapshot ->
        cachedProfileSnapshot.value = snapshot.copy(
            friendCount = data.friends.size,
            followingCount = data.following.size,
            followerCount = data.followerCounts[active.emailKey] ?: snapshot.followerCount,
        )
    }
    // cacheProfile then stores the snapshot and raises friendCount to at least the friend thread
    // count: 2 friends with 4 threads ends at 4.
    cacheProfile(session, cachedProfileSnapshot, friendThreads, currentProfile.value)
}

/** Sent requests, following, friends and follower counts; users too when forced or not loaded yet. */
internal suspend fun refreshSocialDataNow(
    session: MutableState<AuthSession?>,
    client: FirebaseRestClient,
    sentRequests: MutableState<Set<String>>,
    followingSet: MutableState<Set<String>>,
    myFriends: MutableState<Set<String>>,
    allUsers: MutableState<List<RemoteUser>>,
    followerCounts: MutableState<Map<String, Int>>,
    forceRefresh: Boolean,
) = coroutineScope {
    val active = session.value ?: return@coroutineScope
    // Users are reloaded when forced or when none are known; a failed load keeps the current list.
    val users = if (forceRefresh || allUsers.value.isEmpty()) {
        runCatching { client.loadUsers(active.idToken) }.getOrNull() ?: allUsers.value
    } else {
        allUsers.value
    }
    val sent = async { loadSentRequests(client, active) }
    val following = async { loadFollowingOrEmpty(client, active) }
    val friends = async { loadFriends(client, active) }
    // One follower-count request per user runs in parallel; users whose result is null are left
    // out of the map.
    val counts = users.map { async { loadFollowerCount(it, client, active) } }.awaitAll().filterNotNull().toMap()
    // A sign-out or another account while this ran: its lists are not this account's to show.
    if (session.value?.accountCacheKey() != active.accountCacheKey()) return@coroutineScope
    allUsers.value = users
    sentRequests.value = sent.await()
    followingSet.value = following.await()
    myFriends.value = friends.await()
    followerCounts.value = counts
}

/** The cache key of a conversation route; blank for any other route. */
fun AppRoute.conversationCacheKey(): String = when (this) {
    is AppRoute.Chat -> "chat:$chatId"
    is AppRoute.GroupChat -> "group:$groupId"
    else -> ""
}

/**
 * A blank account or conversation key reads no cache, and a missing cache also gives an empty
 * list.
 */
fun cachedMessages(accountKey: String, conversationKey: String): List<RemoteMessage> =
    if (accountKey.isBlank() || conversationKey.isBlank()) emptyList()
    else ChatCacheStore.loadMessages(accountKey, conversationKey).orEmpty()

/**
 * Loads the open conversation's messages (a group chat's id is its group id), publishes and caches
 * them, and marks the ones others sent as read by this account.
 */
internal suspend fun loadConversationMessages(
    client: FirebaseRestClient,
    session: MutableState<AuthSession?>,
    ownChatIdentityKeys: Set<String>,
    currentProfile: MutableState<RemoteUser?>,
    allUsers: MutableState<List<RemoteUser>>,
    friendThreads: MutableState<List<RemoteChatThread>>,
    activeMessages: MutableState<List<RemoteMessage>>,
    groupThreads: MutableState<List<RemoteChatThread>>,
    groups: MutableState<List<RemoteGroup>>,
    route: AppRoute,
    forceRefresh: Boolean,
) {
    val active = session.value ?: return
    // Only chat routes load messages; for any other route this returns without a request.
    val chatId = when (route) {
        is AppRoute.Chat -> route.chatId
        is AppRoute.GroupChat -> route.groupId
        else -> return
    }
    // Without forceRefresh, messages already in activeMessages are kept and no request is made,
    // and that includes cached messages set when the route opened.
    if (!forceRefresh && activeMessages.value.isNotEmpty()) return
    val messages = client.loadMessages(chatId, active.idToken)
    activeMessages.value = messages
    // A failed cache write is ignored; the messages are already published.
    runCatching { ChatCacheStore.saveMessages(active.accountCacheKey(), route.conversationCacheKey(), messages) }
    // Unread means sent under none of the own identity keys and not marked true in readBy for this
    // email key; all of them are marked in one call, and none means no call.
    val unread = messages.filter { !matchesChatIdentity(it.sender, ownChatIdentityKeys) && it.readBy[active.emailKey] != true }
    if (unread.isNotEmpty()) client.markMessagesRead(chatId, active.emailKey, unread.map { it.id }, active.idToken)
}
