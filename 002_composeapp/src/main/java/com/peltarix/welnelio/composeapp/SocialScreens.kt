/*
 * Builds the social screens: the chat list with active users, people search with friend and follow
 * buttons, the requests and notifications inboxes, the friends and groups lists, and the group
 * creation form. The list screens share a debounced search box and one thread row layout. Most
 * screens get their data and callbacks from the caller. The requests and notifications screens
 * load their own data through the FirebaseRestClient, reload by bumping a counter that keys a
 * LaunchedEffect, and report failures by writing the exception message into a caller-owned error
 * state. Find users changes shared state first, then launches an action object holding the same
 * state holders.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteChatThread
import com.peltarix.welnelio.composeapp.model.RemoteFriendRequest
import com.peltarix.welnelio.composeapp.model.RemoteInternalNotification
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.navigation.AppRoute
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient
import kotlinx.coroutines.launch

/** A search box whose query reaches the list through DebouncedSearchQueryProducer. */
@Composable
private fun rememberDebouncedSearch(label: String): String {
    // The raw text lives in remembered state, so each keystroke updates the field at once and
    // survives recomposition.
    val searchQuery = remember { mutableStateOf("") }
    OutlinedTextField(
        searchQuery.value, { searchQuery.value = it }, label = { Text(label) }, singleLine = true,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
    )
    // produceState restarts its producer whenever searchQuery.value changes. Its state starts as
    // an empty string only on first composition and keeps its last value across restarts, so the
    // caller sees the query only once the producer publishes it.
    val debounced by produceState("", searchQuery.value) { with(DebouncedSearchQueryProducer(searchQuery)) { run() } }
    return debounced
}

/**
 * One thread in a list, used by both the main and the friends and groups screens; the whole block,
 * padding included, is the click target because clickable comes before padding.
 */
@Composable
private fun ThreadRow(thread: RemoteChatThread, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Groups get a "# " prefix, and a blank peer name falls back to the peer key: a group
            // with peerName "" and peerKey "k1" reads "# k1".
            Text(
                (if (thread.isGroup) "# " else "") + thread.peerName.ifBlank { thread.peerKey },
                fontWeight = if (thread.unreadCount > 0) FontWeight.Bold else FontWeight.Normal,
                modifier = Modifier.weight(1f),
            )
            // The count label and the bold title both depend on unreadCount being above zero.
            if (thread.unreadCount > 0) Text("${thread.unreadCount} new", color = MaterialTheme.colorScheme.primary)
        }
        Text(thread.lastMessage, style = MaterialTheme.typography.bodySmall, maxLines = 1)
    }
}

/**
 * Matches case-insensitively on peer name or last message. A blank query, even one of spaces,
 * keeps every thread. The peer key is never searched, so a thread with a blank name matches only
 * by its message.
 */
private fun List<RemoteChatThread>.matching(query: String) =
    filter { query.isBlank() || it.peerName.contains(query, true) || it.lastMessage.contains(query, true) }

/** Main: active users, then the friend and group threads, filtered by the search. */
@Composable
internal fun MainScreen(
    friendThreads: List<RemoteChatThread>,
    groupThreads: List<RemoteChatThread>,
    allUsers: List<RemoteUser>,
    meKey: String,
    onOpenThread: (RemoteChatThread) -> Unit,
    onOpenRoute: (AppRoute) -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(horizontal = 8.dp)) {
            TextButton({ onOpenRoute(AppRoute.FriendsGroups) }) { Text("Friends and groups") }
            TextButton({ onOpenRoute(AppRoute.FindUsers) }) { Text("Find people") }
        }
        // Filtering below uses this returned value, not the raw text in the field.
        val query = rememberDebouncedSearch("Search chats")
        // Online users from the full list, skipping the current user and comparing status ignoring
        // case, are joined with online friend threads turned into minimal users. The same person
        // can appear in both parts.
        val active = allUsers.filter { it.userKey != meKey && it.status.equals("online", true) } +
            friendThreads.filter { it.isOnline }.map { RemoteUser(userKey = it.peerKey, username = it.peerName) }
        if (active.isNotEmpty()) {
            Text("Active now", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(horizontal = 16.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(horizontal = 16.dp)) {
                // distinctBy keeps the first occurrence, so a user found in allUsers shows its
                // username rather than the thread's peer name. The chip's click does nothing.
                items(active.distinctBy { it.userKey }) { user -> AssistChip({}, label = { Text(user.username.ifBlank { user.userKey }) }) }
            }
        }
        // A friend with an active story first, then the newest, as the friend threads are loaded.
        val threads = (friendThreads + groupThreads).matching(query)
            .sortedWith(compareByDescending<RemoteChatThread> { it.hasActiveStory }.thenByDescending { it.lastTimestamp })
        // Shows both when there are no chats and when the search matches none.
        if (threads.isEmpty()) Text("No chats yet: find people or create a group.", modifier = Modifier.padding(16.dp))
        LazyColumn {
            // A friend and a group thread may share a chatId, so isGroup is appended to keep keys
            // unique: chatId "c1" gives "c1false" and "c1true".
            items(threads, key = { it.chatId + it.isGroup }) { thread ->
                ThreadRow(thread) { onOpenThread(thread) }
                HorizontalDivider()
            }
        }
    }
}

/** Find users: friend request and follow buttons; each change shows at once and is undone when the call fails. */
@Composable
internal fun FindUsersScreen(
    client: FirebaseRestClient,
    session: AuthSession,
    profile: RemoteUser?,
    allUsers: List<RemoteUser>,
    sentRequests: MutableState<Set<String>>,
    followingSet: MutableState<Set<String>>,
    followerCounts: MutableState<Map<String, Int>>,
    myFriends: Set<String>,
    onOpenProfile: (String) -> Unit,
) {
    // Actions launched here are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize()) {
        val query = rememberDebouncedSearch("Search people")
        // Hides the current user, then matches the query case-insensitively on username, full name
        // or email. A blank query keeps everyone.
        val users = allUsers.filter { it.userKey != session.emailKey }
            .filter { query.isBlank() || it.username.contains(query, true) || it.fullName.contains(query, true) || it.email.contains(query, true) }
        LazyColumn {
            items(users, key = { it.userKey }) { user ->
                val key = user.userKey
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f).clickable { onOpenProfile(key) }) {
                        Text(user.fullName.ifBlank { user.username.ifBlank { key } })
                        // A user with no entry in followerCounts shows 0 followers.
                        Text("@${user.username} · ${followerCounts.value[key] ?: 0} followers", style = MaterialTheme.typography.bodySmall)
                    }
                    when {
                        // The branches are checked in order, so a friend with a pending sent
                        // request still shows "Friends" and no button.
                        key in myFriends -> Text("Friends", modifier = Modifier.padding(8.dp))
                        key in sentRequests.value -> OutlinedButton({
                            // The key is removed before the call launches, so the button turns
                            // back into "Add friend" at once. The action gets the same state
                            // holder, so any change it makes reaches this screen.
                            sentRequests.value = sentRequests.value - key
                            scope.launch { CancelFriendRequestAction(client, session, key, sentRequests).perform() }
                        }) { Text("Cancel request") }
                        else -> Button({
                            sentRequests.value = sentRequests.value + key
                            // Without a loaded profile, a RemoteUser built from only the session's
                            // email key is passed instead.
                            scope.launch { SendFriendRequestAction(client, session, key, profile ?: RemoteUser(session.emailKey), sentRequests).perform() }
                        }) { Text("Add friend") }
                    }
                    // Follow state is independent of friend state, so every listed user shows a
                    // follow or unfollow button beside the friend control.
                    if (key in followingSet.value) {
                        TextButton({
                            // On the state, -= rebuilds the set and assigns it back, which is what
                            // triggers recomposition.
                            followingSet.value -= key
                            // Lowers the shown count at once; a missing entry is treated as 1, so
                            // it becomes 0.
                            followerCounts.value = followerCounts.value + (key to ((followerCounts.value[key] ?: 1) - 1))
                            scope.launch { RollbackUnfollowUser(client, session, key, followingSet, followerCounts)() }
                        }) { Text("Unfollow") }
                    } else {
                        TextButton({
                            followingSet.value += key
                            // A missing count starts at 0, so the first follow shows 1.
                            followerCounts.value = followerCounts.value + (key to ((followerCounts.value[key] ?: 0) + 1))
                            scope.launch { RollbackFollowUser(client, session, key, followingSet, followerCounts)() }
                        }) { Text("Follow") }
                    }
                }
                HorizontalDivider()
            }
        }
    }
}

/** Requests: loaded and marked seen on open; friend requests and follow and group invitations, accepted or deleted. */
@Composable
internal fun RequestsScreen(client: FirebaseRestClient, session: AuthSession, errorMessage: MutableState<String?>, onHandled: () -> Unit) {
    val scope = rememberCoroutineScope()
    var requests by remember { mutableStateOf<List<RemoteFriendRequest>>(emptyList()) }
    // Each bump restarts the LaunchedEffect below and reloads the list; 0 drives the first load.
    var reloadTick by remember { mutableStateOf(0) }
    LaunchedEffect(reloadTick) {
        runCatching {
            // The list is replaced before requests are marked seen. If loading throws, marking is
            // skipped; if marking throws, the new list is already shown. Either way the message
            // goes to errorMessage.
            requests = client.loadFriendRequests(session.emailKey, session.idToken)
            client.markFriendRequestsSeen(session.emailKey, session.idToken)
        }.onFailure { errorMessage.value = it.message }
    }
    // Reloads this screen and notifies the caller whenever an accept or delete helper invokes it.
    val handled = { reloadTick++; onHandled() }
    LazyColumn(Modifier.fillMaxSize()) {
        // The same text also shows before the first load finishes and after a failed load.
        if (requests.isEmpty()) item { Text("No requests.", modifier = Modifier.padding(16.dp)) }
        items(requests, key = { it.requestId }) { request ->
            val sender = request.senderName ?: request.from
            // Any type other than the two invite types, unknown ones included, is worded as a
            // friend request.
            val what = when (request.type) {
                "follow_invite" -> "$sender invites you to follow ${request.groupName ?: "a page"}"
                "group_invite" -> "$sender invites you to ${request.groupName ?: "a group"}"
                else -> "$sender sent you a friend request"
            }
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(what, modifier = Modifier.weight(1f))
                Button({
                    // On failure the request stays listed and the exception message is shown.
                    scope.launch { runCatching { acceptRequest(client, session.emailKey, request, session.idToken, handled) }.onFailure { errorMessage.value = it.message } }
                }) { Text("Accept") }
                TextButton({
                    scope.launch {
                        runCatching {
                            // Only the exact type "friend" goes to deleteRequest; both invite
                            // types and any other type go to deleteRequestOther.
                            if (request.type == "friend") deleteRequest(client, session.emailKey, request, session.idToken, handled)
                            else deleteRequestOther(client, session.emailKey, request, session.idToken, handled)
                        }.onFailure { errorMessage.value = it.message }
                    }
                }) { Text("Delete") }
            }
            HorizontalDivider()
        }
    }
}

/** Notifications, newest first: a click marks one read, Delete removes it. */
@Composable
internal fun NotificationsScreen(client: FirebaseRestClient, session: AuthSession, errorMessage: MutableState<String?>) {
    val scope = rememberCoroutineScope()
    var notifications by remember { mutableStateOf<List<RemoteInternalNotification>>(emptyList()) }
    // Every completed action bumps this counter, which restarts the load effect below.
    var reloadTick by remember { mutableStateOf(0) }
    LaunchedEffect(reloadTick) {
        runCatching { notifications = client.loadInternalNotifications(session.emailKey, session.idToken) }
            .onFailure { errorMessage.value = it.message }
    }
    // Runs one server call and then always reloads, even after a failure. The error message is set
    // before the reload starts.
    fun act(block: suspend () -> Unit) = scope.launch {
        runCatching { block() }.onFailure { errorMessage.value = it.message }
        reloadTick++
    }
    Column(Modifier.fillMaxSize()) {
        // Sends the ids of the notifications currently loaded as unread. With none unread the list
        // is empty, but the call is still made.
        TextButton({ act { client.markInternalNotificationsRead(session.emailKey, notifications.filter { !it.isRead }.map { it.notificationId }, session.idToken) } }) {
            Text("Mark all read")
        }
        LazyColumn {
            if (notifications.isEmpty()) item { Text("No notifications.", modifier = Modifier.padding(16.dp)) }
            items(notifications, key = { it.notificationId }) { notification ->
                Row(
                    Modifier.fillMaxWidth()
                        .clickable { act { client.markInternalNotificationsRead(session.emailKey, listOf(notification.notificationId), session.idToken) } }
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        // A missing title falls back to the type, and unread items are bold.
                        Text(notification.title ?: notification.type, fontWeight = if (notification.isRead) FontWeight.Normal else FontWeight.Bold)
                        notification.text?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    }
                    // Delete is a separate button inside the clickable row, so its tap deletes
                    // without also marking the item read.
                    TextButton({ act { client.deleteInternalNotification(session.emailKey, notification.notificationId, session.idToken) } }) { Text("Delete") }
                }
                HorizontalDivider()
            }
        }
    }
}

/** Friends and groups: both thread lists, and the way to create a group. */
@Composable
internal fun FriendsGroupsScreen(
    friendThreads: List<RemoteChatThread>,
    groupThreads: List<RemoteChatThread>,
    onOpenThread: (RemoteChatThread) -> Unit,
    onOpenGroupFeed: (RemoteChatThread) -> Unit,
    onCreateGroup: () -> Unit,
) {
    LazyColumn(Modifier.fillMaxSize()) {
        item { Button(onCreateGroup, modifier = Modifier.padding(16.dp)) { Text("Create group") } }
        item { Text("Friends (${friendThreads.size})", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(16.dp)) }
        // Both lists sit in one LazyColumn, so the "f" and "g" prefixes keep a friend and a group
        // thread with the same chatId from clashing.
        items(friendThreads, key = { "f" + it.chatId }) { ThreadRow(it) { onOpenThread(it) } }
        item { Text("Groups (${groupThreads.size})", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(16.dp)) }
        items(groupThreads, key = { "g" + it.chatId }) { thread ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weighted Column gives the row the remaining width, leaving the group feed
                // button its space at the end.
                Column(Modifier.weight(1f)) { ThreadRow(thread) { onOpenThread(thread) } }
                // Group threads have two targets: the row opens the chat and this button opens the
                // group feed.
                TextButton({ onOpenGroupFeed(thread) }) { Text("Group feed") }
            }
        }
    }
}

/**
 * Holds name and description locally and passes both, trimmed, to onCreate. The caller owns the
 * busy flag and the message.
 */
@Composable
internal fun CreateGroupScreen(isBusy: Boolean, message: String?, onCreate: (String, String) -> Unit) {
    var name by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    Column(Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        OutlinedTextField(name, { name = it }, label = { Text("Group name") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(description, { description = it }, label = { Text("Description") }, modifier = Modifier.fillMaxWidth())
        // Disabled while busy or while the name is blank: a name of "  " keeps it disabled, and
        // "Team " is sent as "Team".
        Button({ onCreate(name.trim(), description.trim()) }, enabled = !isBusy && name.isNotBlank()) { Text("Create") }
        // Any non-null message is shown in the error colour.
        message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}
