/*
 * Shows one group's feed and lets the user join the group, invite friends and post in it. A keyed
 * effect loads the posts, the group's members and the user's friend keys whenever the group,
 * repository or token changes. Further effects page the shown posts as the list scrolls, and
 * handle a share by counting it, opening a link and refetching. The member set drives isJoined,
 * which decides whether the Invite menu, the create-post button or the Join button appears.
 * Comment, reaction and share taps set target fields, and each non-null target opens its sheet or
 * starts its effect.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peltarix.welnelio.composeapp.model.RemotePost
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.model.UserProfile
import kotlinx.coroutines.launch

/**
 * Holds all of its state in remembered values, so it survives recomposition but not leaving the
 * screen. With a null repository nothing loads and every network action is skipped, so the screen
 * shows only the header and the empty-feed text.
 */
@Composable
fun GroupFeedScreen(
    groupId: String,
    groupName: String,
    repository: FeedRepository?,
    idToken: String?,
    profile: UserProfile,
    meKey: String,
    onBack: () -> Unit,
    onCreatePost: (groupId: String, groupName: String) -> Unit,
    onOpenProfile: ((String) -> Unit)? = {},
) {
    // The member count and the join state come from the stored group's members.
    var members by remember { mutableStateOf<Set<String>>(emptySet()) }
    // Recomputed on each recomposition from members, so a reload of members after a join flips the
    // header, the create-post button and the Invite action together.
    val isJoined = meKey in members
    // The friends offered by Invite while its menu is open.
    var inviteChoices by remember { mutableStateOf<List<RemoteUser>?>(null) }
    // When set, replaces the "Wave Feed" subtitle in the top bar with the result of the last
    // invite attempt.
    var inviteNote by remember { mutableStateOf<String?>(null) }
    val posts = remember { mutableStateListOf<RemotePost>() }
    var loading by remember { mutableStateOf(false) }
    var commentsTarget by remember { mutableStateOf<RemotePost?>(null) }
    var reactionTarget by remember { mutableStateOf<RemotePost?>(null) }
    var shareTarget by remember { mutableStateOf<RemotePost?>(null) }
    // Number of posts currently rendered; it starts at FEED_PAGE_SIZE even before anything is
    // loaded.
    var visiblePostLimit by remember { mutableStateOf(FEED_PAGE_SIZE) }
    var friendKeys by remember { mutableStateOf<Set<String>>(emptySet()) }
    val listState = rememberLazyListState()
    val openUrl = LocalUriHandler.current
    val scope = rememberCoroutineScope()
    // Treats a background luminance below 0.5 as dark, and passes this flag to each card and
    // sheet.
    val isDarkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f

    LaunchedEffect(groupId, repository, idToken) {
        if (repository != null) {
            // Load posts and friend keys in parallel.
            loading = true
            try {
                // These child launches are not awaited by the try block, so loading can turn false
                // before friend keys or members arrive. A failed member load falls back to an
                // empty set.
                launch { friendKeys = repository.loadFriendKeys(meKey, idToken) }
                launch { members = runCatching { repository.client.loadGroupMembers(groupId, idToken) }.getOrDefault(emptySet()) }
                // Cached data is allowed here. A refresh after sharing uses useCache = false
                // instead.
                val fetched = repository.loadGroupFeed(groupId, idToken, useCache = true)
                posts.clear()
                posts.addAll(fetched)
                // With 3 fetched posts the limit becomes 3. With none it becomes 0, which the
                // posts.size effect later resets once posts appear.
                visiblePostLimit = minOf(FEED_PAGE_SIZE, posts.size)
            } finally {
                // Runs even when loadGroupFeed throws, so the loading flag cannot stay stuck at
                // true.
                loading = false
            }
        }
    }

    // Keyed on postId, so each new share tap restarts this effect. Clearing shareTarget at the end
    // lets a later tap on the same post run it again; clearing it earlier would change the key and
    // cancel this run. A null target or a missing repository ends the run with nothing done.
    LaunchedEffect(shareTarget?.postId) {
        val p = shareTarget ?: return@LaunchedEffect
        val target = repository ?: return@LaunchedEffect
        // A failed share count is ignored, and the link still opens.
        runCatching { target.incrementShareCount(p, idToken) }
        // Commas in the user id become dots in the URL path, so "a,b" is written as "a.b".
        val encodedUid = p.userId.replace(',', '.')
        openUrl.openUri("https://posts.example/post/$encodedUid/${p.postId}")
        // The whole list is replaced by a fetch with useCache = false, unlike the initial
        // load; it is cleared only once the fetch has come back.
        val fresh = target.loadGroupFeed(groupId, idToken, useCache = false)
        posts.clear()
        posts.addAll(fresh)
        shareTarget = null
    }

    // Keeps the limit valid when the post count changes. If it is 0, or larger than the new count,
    // it becomes minOf(FEED_PAGE_SIZE, posts.size). For example, a limit of 12 after a refetch of
    // 8 posts becomes minOf(FEED_PAGE_SIZE, 8). A count that grows past a positive limit leaves it
    // unchanged.
    LaunchedEffect(posts.size) {
        if (visiblePostLimit <= 0) {
            visiblePostLimit = minOf(FEED_PAGE_SIZE, posts.size)
        } else if (visiblePostLimit > posts.size) {
            visiblePostLimit = minOf(FEED_PAGE_SIZE, posts.size)
        }
    }

    // Reveals 5 more posts when the last visible lazy index reaches visiblePostLimit - 2 (the
    // shown posts sit at lazy indexes 1..visiblePostLimit), capped at posts.size. No growth
    // happens while loading or with no posts.
    LaunchedEffect(listState, visiblePostLimit, posts.size) {
        // Gives -1 when nothing is laid out, so no growth is triggered before the first layout.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
            .collect { lastVisible ->
                if (!loading && posts.isNotEmpty() && lastVisible >= visiblePostLimit - 2) {
                    visiblePostLimit = minOf(posts.size, visiblePostLimit + FEED_PAGE_SIZE)
                }
            }
    }

    Scaffold(
        topBar = {
            HwTopAppBar(
                title = {
                    Column {
                        Text(groupName, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        // Subtitle shows the latest invite outcome once one exists, and stays on
                        // it for the life of the screen.
                        Text(inviteNote ?: "Wave Feed", fontSize = 12.sp)
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    // A member invites a friend who is not in the group yet; the friend accepts in Requests.
                    if (isJoined && repository != null) {
                        TextButton({
                            scope.launch {
                                // Fetches all profile users on each tap and keeps friends who are
                                // not already members. A null token is passed as an empty string.
                                inviteChoices = repository.loadProfileUsers(idToken.orEmpty()).filter { it.userKey in friendKeys && it.userKey !in members }
                            }
                        }) { Text("Invite") }
                        // The menu is open exactly while inviteChoices is non-null, and dismissing
                        // it nulls the list.
                        DropdownMenu(inviteChoices != null, { inviteChoices = null }) {
                            // With no candidates, one item explains this, and tapping it closes
                            // the menu.
                            if (inviteChoices.orEmpty().isEmpty()) DropdownMenuItem({ Text("No friends to invite") }, { inviteChoices = null })
                            inviteChoices.orEmpty().forEach { friend ->
                                val name = friend.fullName.ifBlank { friend.username }.ifBlank { friend.userKey }
                                DropdownMenuItem({ Text(name) }, {
                                    // Closes the menu before the send starts, so a second tap
                                    // cannot reach the same list.
                                    inviteChoices = null
                                    scope.launch {
                                        inviteNote = runCatching {
                                            // Success yields "Invited <name>". A failure shows its
                                            // exception message, or a generic text when the
                                            // message is null. The member set is not reloaded, so
                                            // the friend stays in later invite lists until members
                                            // change.
                                            repository.client.sendGroupInvitation(meKey, profile, friend.userKey, groupId, groupName, idToken)
                                        }.fold({ "Invited $name" }, { it.message ?: "Could not invite $name" })
                                    }
                                })
                            }
                        }
                    }
                },
            )
        },
        floatingActionButton = {
            if (isJoined) {
                // Only members see this. It hands the group id and name to the caller, which
                // creates the post elsewhere.
                FloatingActionButton(
                    onClick = { onCreatePost(groupId, groupName) },
                    containerColor = NeonCyan,
                    contentColor = Color.Black
                ) {
                    Icon(Icons.Default.Add, contentDescription = "Create Post in Group")
                }
            }
        },
        containerColor = DarkBg
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            state = listState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The header is always lazy index 0, which is why shown posts start at index 1 in the
            // paging check.
            item {
                GroupHeader(
                    name = groupName,
                    imageUrl = null,
                    memberCount = members.size,
                    isJoined = isJoined,
                    onJoinClick = {
                        // Joining stores the membership as accepting an invitation does.
                        scope.launch {
                            // Without a repository, a tap on Join does nothing.
                            val repo = repository ?: return@launch
                            // A failed join is ignored, and members are reloaded anyway. If that
                            // reload also fails, the previous set is kept, so isJoined and the
                            // Join button stay as they were.
                            runCatching { repo.client.joinGroup(groupId, meKey, idToken) }
                            members = runCatching { repo.client.loadGroupMembers(groupId, idToken) }.getOrDefault(members)
                        }
                    }
                )
            }

            // Also shown while the first load is still running, because posts is empty until the
            // fetch returns.
            if (posts.isEmpty()) {
                item {
                    Text("No waves in this group yet. Be the first!", color = SoftText, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(32.dp))
                }
            }

            // take returns every post when the limit exceeds the list size, and none when the
            // limit is 0.
            val visiblePosts = posts.take(visiblePostLimit)
            // A reaction update replaces the post with the same postId in place. An update whose
            // postId is no longer in the list is dropped.
            items(visiblePosts) { post ->
                PostCard(
                    post = post,
                    meKey = meKey,
                    isDarkTheme = isDarkTheme,
                    scope = scope,
                    repository = repository,
                    idToken = idToken,
                    friendKeys = friendKeys,
                    onCommentClick = { commentsTarget = it },
                    onShareClick = { shareTarget = it },
                    onReactionsClick = { reactionTarget = it },
                    onReactionUpdated = { updated ->
                        posts.indexOfFirst { it.postId == updated.postId }
                            .takeIf { it >= 0 }
                            ?.let { posts[it] = updated }
                    }
                )
            }

        }

        // Comments sheet for GroupFeedScreen
        commentsTarget?.let { post ->
            repository?.let { repo ->
                CommentsSheet(repo, idToken, post, meKey, profile, isDarkTheme, onOpenProfile) { commentsTarget = null }
            }
        }

        // As with comments, the reaction sheet opens only when a repository exists. Closing it
        // clears reactionTarget.
        reactionTarget?.let { post ->
            repository?.let { repo ->
                ReactionDetailsSheet(repo, idToken, post, meKey, isDarkTheme, onOpenProfile) { reactionTarget = null }
            }
        }
    }
}

/**
 * Draws the group card with an 80dp gradient avatar, the name and "<count> members". It adds a
 * full-width Join button only for non-members. The avatar gets no photo from the feed screen, so
 * it shows the fallback label. The join callback is passed through unchanged, and reloading
 * members is left to the caller.
 */
@Composable
fun GroupHeader(
    name: String,
    imageUrl: String? = null,
    memberCount: Int,
    isJoined: Boolean,
    onJoinClick: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = DarkCard)
    ) {
        Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Box(modifier = Modifier.size(80.dp), contentAlignment = Alignment.TopStart) {
                // A blank group name shows "G" as the avatar label.
                AvatarCircle(
                    photoUrl = imageUrl,
                    fallbackLabel = name.ifBlank { "G" },
                    size = 80.dp,
                    brush = Brush.linearGradient(listOf(NeonCyan, NeonPurple)),
                )
            }
            
            Spacer(Modifier.height(12.dp))
            Text(name, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text("$memberCount members", color = SoftText, fontSize = 14.sp)
            
            // For members the button and its spacer are left out entirely, so the card is shorter.
            if (!isJoined) {
                Spacer(Modifier.height(16.dp))
                Button(
                    onClick = onJoinClick,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = NeonCyan)
                ) {
                    Text("Join Group", color = Color.Black, fontWeight = FontWeight.ExtraBold)
                }
            }
        }
    }
}
