/*
 * Compose screens for the feed, stories, posting and profiles, all drawing from a FeedRepository.
 * WaveFeedScreen keeps its state in remembered MutableState holders and hands them to suspend
 * helpers started from LaunchedEffects or from the coroutine scope on taps, and those helpers
 * write results back so the UI recomposes. The feed header shrinks as chromeCollapsePx grows,
 * which the nested-scroll connection drives, and the list shows only the first visiblePostCount
 * matching posts. On profiles, friend and follow buttons change the shared sets and counts first
 * and then start the network action. Dialogs and sheets open while their target state is non-null
 * and close by setting it back.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemotePost
import com.peltarix.welnelio.composeapp.model.RemoteStory
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.model.UploadedMediaAttachment
import com.peltarix.welnelio.composeapp.model.UserProfile
import com.peltarix.welnelio.composeapp.navigation.AppRoute
import com.peltarix.welnelio.composeapp.navigation.ProfileRelationKind
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient
import com.peltarix.welnelio.composeapp.network.makeChatId
import com.peltarix.welnelio.composeapp.storage.CachedProfileSnapshot
import com.peltarix.welnelio.composeapp.storage.PersistenceManager
import kotlinx.coroutines.launch


/** The Wave feed: collapsing header with search and stories, ranked posts paged as they scroll, the new-posts banner. */
@Composable
internal fun WaveFeedScreen(repository: FeedRepository, session: AuthSession, profile: UserProfile, onOpenRoute: (AppRoute) -> Unit) {
    val idToken = session.idToken
    // This key selects the account's cached feed and stories, here and in every helper that saves
    // or clears them.
    val activeCacheKey = session.accountCacheKey()
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    // Posts and stories start from the account's cache and are remembered per repository, so a new
    // repository reads the cache again.
    val posts = remember(repository) { mutableStateOf(PersistenceManager.getCachedFeed(activeCacheKey).orEmpty()) }
    val stories = remember(repository) { mutableStateOf(PersistenceManager.getCachedStories(activeCacheKey).orEmpty()) }
    val isFeedRefreshing = remember { mutableStateOf(false) }
    val isStoriesRefreshing = remember { mutableStateOf(false) }
    val isFeedLoadingMore = remember { mutableStateOf(false) }
    // The cursor starts null and stays so until a load sets it; until then paging does nothing.
    val oldestLoadedTimestamp = remember { mutableStateOf<Long?>(null) }
    val hasMoreOlderPosts = remember { mutableStateOf(true) }
    // Starts at one page; loadMoreFeed raises it and refreshes reset it.
    val visiblePostCount = remember { mutableStateOf(FEED_PAGE_SIZE) }
    val friendKeys = remember { mutableStateOf<Set<String>>(emptySet()) }
    val newPostsAvailable = remember { mutableStateOf(false) }
    val newPostsCount = remember { mutableStateOf(0) }
    val chromeCollapsePx = remember { mutableFloatStateOf(0f) }
    val searchQuery = remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    // 190 dp in pixels is both the full header height and the furthest it can collapse.
    val maxChromeCollapsePx = with(LocalDensity.current) { 190.dp.toPx() }
    var commentsTarget by remember { mutableStateOf<RemotePost?>(null) }
    var reactionTarget by remember { mutableStateOf<RemotePost?>(null) }
    var openStory by remember { mutableStateOf<RemoteStory?>(null) }
    var composingStory by remember { mutableStateOf(false) }

    // Each effect keyed on repository restarts, and its old coroutine is cancelled, when the
    // repository changes.
    LaunchedEffect(repository) {
        loadWaveFeedData(
            repository, posts, stories, idToken, isFeedRefreshing, oldestLoadedTimestamp, hasMoreOlderPosts, visiblePostCount,
            activeCacheKey, isStoriesRefreshing, session.emailKey, friendKeys,
        )
    }
    LaunchedEffect(repository) { pollForNewPosts(repository, idToken, posts, newPostsAvailable, newPostsCount) }
    // Keyed on both banner values, so each change in the new-post count restarts the hide timer.
    LaunchedEffect(newPostsAvailable.value, newPostsCount.value) { hideNewPostsBannerAfterDelay(newPostsAvailable, newPostsCount) }
    LaunchedEffect(maxChromeCollapsePx) { clampChromeCollapsePx(maxChromeCollapsePx, chromeCollapsePx) }
    val query = searchQuery.value.trim()
    // Matching ignores case and checks the post text and the author name; a blank query keeps
    // every post.
    val filteredPosts = posts.value.filter {
        query.isBlank() || it.content.contains(query, true) || it.authorName.contains(query, true)
    }
    // Keyed on the size only, so this reruns when the number of matches changes, not when their
    // contents change.
    LaunchedEffect(filteredPosts.size) { clampVisiblePostCount(filteredPosts, visiblePostCount) }
    // Restarts whenever the filtered list changes, so the scroll watcher always sees the current
    // matches.
    LaunchedEffect(listState, filteredPosts) {
        trackVisibleItemIndex(
            listState, filteredPosts, searchQuery, isFeedRefreshing, isFeedLoadingMore, visiblePostCount, repository, idToken,
            activeCacheKey, oldestLoadedTimestamp, hasMoreOlderPosts, posts,
        )
    }
    // Built again on each recomposition from the same state holders; the Refresh button runs it.
    val refresh = FeedRefreshAction(
        repository, maxChromeCollapsePx, listState, activeCacheKey, newPostsAvailable, newPostsCount, chromeCollapsePx, visiblePostCount,
        isFeedLoadingMore, posts, idToken, isFeedRefreshing, oldestLoadedTimestamp, hasMoreOlderPosts, isStoriesRefreshing, stories,
    )

    // The nested-scroll connection lets list scrolling change chromeCollapsePx, which sets the
    // header height below.
    Column(Modifier.fillMaxSize().nestedScroll(ChromeScrollConnection(maxChromeCollapsePx, chromeCollapsePx))) {
        // Example: a 190 dp header is 380 px at density 2; after a 100 px collapse the header is
        // 280 px, which is 140 dp. A collapse past the maximum stops at 0.
        val headerHeight = with(LocalDensity.current) { (maxChromeCollapsePx - chromeCollapsePx.floatValue).coerceAtLeast(0f).toDp() }
        // clipToBounds cuts off the search row and stories as the header shrinks instead of
        // letting them overlap the list.
        Column(Modifier.fillMaxWidth().height(headerHeight).clipToBounds().padding(horizontal = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(searchQuery.value, { searchQuery.value = it }, label = { Text("Search the feed") }, singleLine = true, modifier = Modifier.weight(1f))
                TextButton({ scope.launch { refresh.run() } }) { Text("Refresh") }
                Button({ onOpenRoute(AppRoute.CreatePost(null, null)) }) { Text("Create post") }
            }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.padding(top = 8.dp)) {
                // The key joins user, story id and isMyStory, so the own placeholder entry and a
                // real story do not clash.
                items(stories.value, key = { it.userId + it.storyId + it.isMyStory }) { story ->
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier.width(84.dp).clickable { if (story.storyId.isBlank()) composingStory = true else openStory = story },
                    ) {
                        // The ring is gray for a seen story and cyan otherwise.
                        Box(Modifier.size(64.dp).clip(RoundedCornerShape(32.dp)).background(if (story.isSeen) Color.Gray else NeonCyan).padding(3.dp)) {
                            AvatarCircle(story.avatarUrl, story.username.ifBlank { story.userId }, 58.dp, avatarBrush)
                        }
                        Text(if (story.storyId.isBlank()) "+ Your Story" else story.username.ifBlank { story.userId }, fontSize = 12.sp, maxLines = 1)
                    }
                }
            }
        }
        if (isFeedRefreshing.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        // The banner's tap runs the full pull-to-refresh path: banner cleared, header expanded,
        // list scrolled to top, feed and stories reloaded.
        if (newPostsAvailable.value) {
            Surface(color = NeonCyan, shape = RoundedCornerShape(20.dp), modifier = Modifier.align(Alignment.CenterHorizontally).padding(6.dp).clickable {
                scope.launch {
                    refreshFeedLikeFacebookEffect(
                        repository, maxChromeCollapsePx, listState, activeCacheKey, newPostsAvailable, newPostsCount, chromeCollapsePx,
                        visiblePostCount, isFeedLoadingMore, posts, idToken, isFeedRefreshing, oldestLoadedTimestamp, hasMoreOlderPosts,
                        isStoriesRefreshing, stories,
                    )
                }
            }) { Text("${newPostsCount.value} new posts · tap to see", color = Color.Black, modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp)) }
        }
        LazyColumn(state = listState, contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.weight(1f)) {
            // The empty message waits until a refresh finishes, and it names the query when one is
            // set.
            if (filteredPosts.isEmpty() && !isFeedRefreshing.value) item { Text(if (query.isBlank()) "No posts yet." else "No posts match \"$query\".", color = SoftText) }
            // Only the first visiblePostCount matches are composed; a global id keys each card, so
            // cards keep their state when posts are added.
            items(filteredPosts.take(visiblePostCount.value), key = { it.getGlobalId() }) { post ->
                PostCard(
                    post, session.emailKey, true, scope, repository, idToken, friendKeys.value,
                    onCommentClick = { commentsTarget = it },
                    onShareClick = {
                        ShareAndRefreshPostAction(scope, repository, uriHandler, it, idToken, isFeedRefreshing, posts, oldestLoadedTimestamp, hasMoreOlderPosts, visiblePostCount)()
                    },
                    onReactionsClick = { reactionTarget = it },
                    onAuthorClick = { onOpenRoute(AppRoute.Profile(it)) },
                    onReactionSelected = ReactionSelectedAction(scope, repository, post, idToken, isFeedRefreshing, posts, oldestLoadedTimestamp, hasMoreOlderPosts, visiblePostCount),
                )
            }
            // The spinner sits after the last card while an older page loads.
            if (isFeedLoadingMore.value) item { CircularProgressIndicator() }
        }
    }
    commentsTarget?.let { post ->
        CommentsSheet(repository, idToken, post, session.emailKey, profile, true, { onOpenRoute(AppRoute.Profile(it)) }) { commentsTarget = null }
    }
    reactionTarget?.let { post ->
        ReactionDetailsSheet(repository, idToken, post, session.emailKey, true, { onOpenRoute(AppRoute.Profile(it)) }) { reactionTarget = null }
    }
    openStory?.let { story ->
        StoryViewer(story, onClose = {
            openStory = null
            scope.launch { refreshStories(repository, activeCacheKey, idToken, isStoriesRefreshing, stories, false) }
        }) { markStorySeenEffect(repository, story, idToken) }
    }
    if (composingStory) {
        // The composer's dismiss, on cancel or after posting, also reloads the stories.
        StoryComposer(repository, profile, idToken) {
            composingStory = false
            scope.launch { refreshStories(repository, activeCacheKey, idToken, isStoriesRefreshing, stories, false) }
        }
    }
}

/** One story full size; opening it marks it seen. */
@Composable
private fun StoryViewer(story: RemoteStory, onClose: () -> Unit, markSeen: suspend () -> Unit) {
    // Keyed on the story id, so each story is marked seen once when shown; a failure is ignored.
    LaunchedEffect(story.storyId) { runCatching { markSeen() } }
    Dialog(onDismissRequest = onClose) {
        Surface(shape = RoundedCornerShape(18.dp), modifier = Modifier.size(420.dp, 620.dp)) {
            // The colour text is parsed with Long.decode, which accepts forms such as 0xFF000000
            // or #FF000000; that value is 4278190080, and toInt gives -16777216, which Color(Int)
            // reads as opaque black. A missing or bad value falls back to DarkBg.
            Box(Modifier.fillMaxSize().background(story.backgroundColor?.let { runCatching { Color(java.lang.Long.decode(it).toInt()) }.getOrNull() } ?: DarkBg)) {
                // The bitmap is null until it loads, so the image appears only once it arrives.
                val bitmap by rememberRemoteBitmap(story.storyUrl)
                bitmap?.let { Image(it, contentDescription = "Story", contentScale = ContentScale.Fit, modifier = Modifier.fillMaxSize()) }
                story.textContent?.let { Text(it, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.Center).padding(24.dp)) }
                Row(Modifier.align(Alignment.TopStart).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    AvatarCircle(story.avatarUrl, story.username, 36.dp, avatarBrush)
                    Text("  ${story.username} · ${timeLabel(story.timestamp)}", color = Color.White)
                }
                TextButton(onClose, modifier = Modifier.align(Alignment.TopEnd)) { Text("Close") }
            }
        }
    }
}

/** A new story: text, or a picture picked and uploaded, or a picture's URL. */
@Composable
private fun StoryComposer(repository: FeedRepository, profile: UserProfile, idToken: String, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The controller may be absent; then only a typed URL can give a picture.
    val controller = LocalMediaAttachmentController.current
    val isPosting = remember { mutableStateOf(false) }
    val isTextStory = remember { mutableStateOf(true) }
    val text = remember { mutableStateOf("") }
    val mediaUrl = remember { mutableStateOf("") }
    val storyError = remember { mutableStateOf("") }
    // Keyed on the newest attachment: a finished upload fills the URL field, switches to a picture
    // story and clears the controller, so the next upload changes the key again.
    LaunchedEffect(controller?.attachments?.lastOrNull()) {
        controller?.attachments?.lastOrNull()?.let { mediaUrl.value = it.remoteUrl; isTextStory.value = false; controller.clear() }
    }
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(18.dp), modifier = Modifier.width(460.dp)) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("New story", style = MaterialTheme.typography.titleLarge)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(isTextStory.value, { isTextStory.value = it })
                    Text("Text story")
                }
                if (isTextStory.value) OutlinedTextField(text.value, { text.value = it }, label = { Text("Text") }, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(mediaUrl.value, { mediaUrl.value = it }, label = { Text("Picture URL") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                Row {
                    // The pick button appears only with a controller, and it is disabled while the
                    // controller is not enabled.
                    if (controller != null) TextButton(controller::pickImage, enabled = controller.isEnabled) { Text("Pick picture") }
                    TextButton(onDismiss) { Text("Cancel") }
                    Button(
                        { scope.launch { postStory(onDismiss, isPosting, repository, profile, idToken, mediaUrl, isTextStory, text, storyError) } },
                        enabled = !isPosting.value && (mediaUrl.value.isNotBlank() || text.value.isNotBlank()),
                    ) { Text("Share story") }
                }
                if (storyError.value.isNotBlank()) Text(storyError.value, color = MaterialTheme.colorScheme.error)
            }
        }
    }
}

/** A new post (in a group when groupId is set): text, privacy, background, attachments and media URLs. */
@Composable
internal fun CreatePostScreen(repository: FeedRepository, profile: UserProfile, idToken: String, groupId: String?, groupName: String?, onPosted: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Without an attachment controller the screen draws nothing.
    val controller = LocalMediaAttachmentController.current ?: return
    var body by remember { mutableStateOf("") }
    val selectedPrivacy = remember { mutableStateOf("Public") }
    val selectedBgColor = remember { mutableStateOf<Int?>(null) }
    val mediaUrlsInput = remember { mutableStateOf("") }
    val postError = remember { mutableStateOf("") }
    val isPosting = remember { mutableStateOf(false) }
    // Entries are split on commas, newlines and spaces, and only those starting with http are
    // kept; for example, two such links and the word photo give the two links.
    val typedUrls = mediaUrlsInput.value.split(',', '\n', ' ').map { it.trim() }.filter { it.startsWith("http") }
    Column(Modifier.fillMaxSize().padding(20.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(groupName?.let { "Post in $it" } ?: "Create post", style = MaterialTheme.typography.headlineSmall)
        OutlinedTextField(body, { body = it }, label = { Text("What's on your mind?") }, modifier = Modifier.fillMaxWidth().height(140.dp))
        // Privacy choices appear only outside a group.
        if (groupId == null) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf("Public", "Friends", "Only me").forEach { option ->
                FilterChip(selectedPrivacy.value == option, { selectedPrivacy.value = option }, label = { Text(option) })
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Background")
            FilterChip(selectedBgColor.value == null, { selectedBgColor.value = null }, label = { Text("None") })
            // The chosen background is stored as its index in postBackgrounds, not as a colour.
            postBackgrounds.forEachIndexed { index, color ->
                Box(Modifier.size(32.dp).clip(RoundedCornerShape(16.dp)).background(color).clickable { selectedBgColor.value = index }) {
                    if (selectedBgColor.value == index) Text("✓", color = Color.White, modifier = Modifier.align(Alignment.Center))
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(controller::pickImage, enabled = controller.isEnabled) { Text("Add image") }
            TextButton(controller::pickVideo, enabled = controller.isEnabled) { Text("Add video") }
            if (controller.isUploading.value) CircularProgressIndicator(Modifier.size(20.dp))
            // Each chip removes its attachment by position in the list.
            controller.attachments.forEachIndexed { index, attachment ->
                AssistChip({ controller.remove(index) }, label = { Text(attachment.displayName) }, trailingIcon = MediaIcons.closeIconRemove)
            }
        }
        OutlinedTextField(mediaUrlsInput.value, { mediaUrlsInput.value = it }, label = { Text("Media URLs (comma separated)") }, modifier = Modifier.fillMaxWidth())
        Button(
            {
                // The flags are set before launching so the button turns off at once.
                isPosting.value = true
                postError.value = ""
                // Uploaded attachments come first, then each typed URL as an image attachment.
                val attachments = controller.attachments.toList() + typedUrls.map { UploadedMediaAttachment(remoteUrl = it, kind = "image") }
                scope.launch {
                    publishPost(repository, profile, body.trim(), attachments, groupId, idToken, selectedPrivacy, selectedBgColor, controller, onPosted, mediaUrlsInput, postError, isPosting)
                }
            },
            enabled = !isPosting.value && !controller.isUploading.value && (body.isNotBlank() || controller.attachments.isNotEmpty() || typedUrls.isNotEmpty()),
        ) { Text("Post") }
        if (postError.value.isNotBlank()) Text(postError.value, color = MaterialTheme.colorScheme.error)
    }
}

/** A profile: header and counts, friend and follow buttons (others) or Edit (own), pinned and skill posts, then all posts. */
@Composable
internal fun ProfileScreen(
    userId: String,
    repository: FeedRepository,
    client: FirebaseRestClient,
    session: MutableState<AuthSession?>,
    currentProfile: MutableState<RemoteUser?>,
    cachedProfileSnapshot: MutableState<CachedProfileSnapshot?>,
    sentRequests: MutableState<Set<String>>,
    followingSet: MutableState<Set<String>>,
    followerCounts: MutableState<Map<String, Int>>,
    myFriends: Set<String>,
    onOpenRoute: (AppRoute) -> Unit,
) {
    // With no session the profile draws nothing.
    val active = session.value ?: return
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    // The profile counts as the user's own when userId matches any identity key built from the
    // session and the loaded profile.
    val isOwn = matchesChatIdentity(userId, buildOwnChatIdentityKeys(active, currentProfile.value))
    // State keyed on userId resets when another profile opens.
    var user by remember(userId) { mutableStateOf<RemoteUser?>(null) }
    val profilePosts = remember(userId) { mutableStateOf<List<RemotePost>>(emptyList()) }
    val postCount = remember(userId) { mutableStateOf(0) }
    var friends by remember(userId) { mutableStateOf<Set<String>>(emptySet()) }
    var followers by remember(userId) { mutableStateOf<Set<String>>(emptySet()) }
    var commentsTarget by remember { mutableStateOf<RemotePost?>(null) }
    var reactionTarget by remember { mutableStateOf<RemotePost?>(null) }
    val refreshPosts = remember(userId) { RefreshProfileAction(scope, repository, userId, active.idToken, profilePosts, postCount) }
    // Also reruns when followingSet changes, so follower numbers reload after a follow or an
    // unfollow.
    LaunchedEffect(userId, followingSet.value) {
        user = repository.loadProfileUser(userId, active.idToken)
        friends = repository.loadFriendKeys(userId, active.idToken)
        followers = repository.loadFollowerKeys(userId, active.idToken)
        // The cached copy may be used for this load.
        refreshProfilePosts(repository, userId, active.idToken, profilePosts, postCount, true)
    }
    val snapshot = cachedProfileSnapshot.value
    // Pins and skills are read from the own snapshot only, so other profiles show none.
    val pinned = if (isOwn) snapshot?.pinnedPostIds.orEmpty() else emptyList()
    val skills = if (isOwn) snapshot?.skillPostIds.orEmpty() else emptyList()
    // Sorting by the pinned flag, descending, puts pinned posts first; the sort is stable, so each
    // group keeps its loaded order.
    val ordered = profilePosts.value.sortedByDescending { it.postId in pinned }
    val onPin = PinProfilePostAction(session, cachedProfileSnapshot, currentProfile)
    val onSkill = PinProfilePostAsSkillAction(session, cachedProfileSnapshot, currentProfile)
    // Without a loaded profile, a minimal one made from the session's key and email stands in.
    val me = currentProfile.value?.toUserProfile() ?: UserProfile(userId = active.emailKey, email = active.email)
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxSize()) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AvatarCircle(user?.profileImage, user?.fullName?.ifBlank { user?.username } ?: userId, 80.dp, avatarBrush)
                Column(Modifier.padding(start = 16.dp).weight(1f)) {
                    Text(user?.fullName?.ifBlank { user?.username }.orEmpty().ifBlank { userId }, style = MaterialTheme.typography.headlineSmall)
                    user?.let { u ->
                        Text("@${u.username}", color = SoftText)
                        listOf(u.profession, CountryUtils.formatLocation(u.city, u.country), u.bio).filter { it.isNotBlank() }.forEach { Text(it) }
                    }
                }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Text("${postCount.value} posts")
                Text("${friends.size} friends", Modifier.clickable { onOpenRoute(AppRoute.ProfileRelations(userId, ProfileRelationKind.Friends)) }, color = NeonCyan)
                Text("${followers.size} followers", Modifier.clickable { onOpenRoute(AppRoute.ProfileRelations(userId, ProfileRelationKind.Followers)) }, color = NeonCyan)
                if (!isOwn) Text("Mutual friends", Modifier.clickable { onOpenRoute(AppRoute.ProfileRelations(userId, ProfileRelationKind.MutualFriends)) }, color = NeonCyan)
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (isOwn) {
                    Button({ launchNativeEditProfile(); onOpenRoute(AppRoute.EditProfile) }) { Text("Edit profile") }
                    OutlinedButton({ onOpenRoute(AppRoute.CreatePost(null, null)) }) { Text("Create post") }
                } else {
                    when {
                        // Friends get a chat whose id is built from both users' keys, titled with
                        // the full name, the username or the key.
                        userId in myFriends -> Button({ onOpenRoute(AppRoute.Chat(makeChatId(active.emailKey, userId), user?.fullName?.ifBlank { user?.username } ?: userId)) }) { Text("Message") }
                        userId in sentRequests.value -> OutlinedButton({
                            // The button switches at once, because the key is removed before the
                            // cancel action runs.
                            sentRequests.value -= userId
                            scope.launch { CancelFriendRequestAction(client, active, userId, sentRequests).perform() }
                        }) { Text("Cancel request") }
                        else -> Button({
                            // Marked as sent before the request runs, so the button turns to
                            // Cancel right away.
                            sentRequests.value += userId
                            scope.launch { SendFriendRequestAction(client, active, userId, currentProfile.value ?: RemoteUser(active.emailKey), sentRequests).perform() }
                        }) { Text("Add friend") }
                    }
                    if (userId in followingSet.value) OutlinedButton({
                        followingSet.value -= userId
                        // With no known count the default is 1, so the shown count becomes 0
                        // rather than negative.
                        followerCounts.value += userId to ((followerCounts.value[userId] ?: 1) - 1)
                        scope.launch { RollbackUnfollowUser(client, active, userId, followingSet, followerCounts)() }
                    }) { Text("Unfollow") } else OutlinedButton({
                        followingSet.value += userId
                        // With no known count the default is 0, so the first follow shows 1.
                        followerCounts.value += userId to ((followerCounts.value[userId] ?: 0) + 1)
                        scope.launch { RollbackFollowUser(client, active, userId, followingSet, followerCounts)() }
                    }) { Text("Follow") }
                }
            }
        }
        if (skills.isNotEmpty()) item {
            // Each skill post shows its first 40 characters, joined by " · ".
            Text("Skills: " + profilePosts.value.filter { it.postId in skills }.joinToString(" · ") { it.content.take(40) }, color = NeonPurple)
        }
        items(ordered, key = { it.getGlobalId() }) { post ->
            if (post.postId in pinned) Text("📌 Pinned", color = NeonCyan)
            PostCard(
                post, active.emailKey, true, scope, repository, active.idToken, myFriends,
                onCommentClick = { commentsTarget = it },
                onShareClick = { scope.launch { ShareTask(repository, uriHandler, it, refreshPosts, active.idToken)() } },
                onReactionsClick = { reactionTarget = it },
                onReactionUpdated = { updated -> profilePosts.value = profilePosts.value.map { p -> if (p.postId == updated.postId) updated else p } },
                extraActions = {
                    if (isOwn) {
                        TextButton(PinPostAction(onPin, post)) { Text(if (post.postId in pinned) "Unpin" else "Pin") }
                        TextButton(PinSkillAction(onSkill, post)) { Text(if (post.postId in skills) "Unskill" else "Pin as skill") }
                    }
                },
            )
        }
    }
    // Closing the comments also reloads this profile's posts.
    commentsTarget?.let { post -> CommentsSheet(repository, active.idToken, post, active.emailKey, me, true, { onOpenRoute(AppRoute.Profile(it)) }) { commentsTarget = null; refreshPosts() } }
    reactionTarget?.let { post -> ReactionDetailsSheet(repository, active.idToken, post, active.emailKey, true, { onOpenRoute(AppRoute.Profile(it)) }) { reactionTarget = null } }
}

/** A profile's friends, followers, or the friends it shares with this account. */
@Composable
internal fun ProfileRelationsScreen(
    userId: String,
    kind: ProfileRelationKind,
    repository: FeedRepository,
    session: AuthSession,
    allUsers: List<RemoteUser>,
    onOpenRoute: (AppRoute) -> Unit,
) {
    // Null means still loading; an empty list means the relation has nobody.
    var keys by remember(userId, kind) { mutableStateOf<List<String>?>(null) }
    LaunchedEffect(userId, kind) {
        keys = when (kind) {
            ProfileRelationKind.Friends -> repository.loadFriendKeys(userId, session.idToken)
            ProfileRelationKind.Followers -> repository.loadFollowerKeys(userId, session.idToken)
            // Mutual friends are the keys present in both this profile's friend list and the
            // signed-in account's list.
            ProfileRelationKind.MutualFriends ->
                repository.loadFriendKeys(userId, session.idToken) intersect repository.loadFriendKeys(session.emailKey, session.idToken)
        }.sorted()
    }
    // Keys with no matching user still show, with the key as the name.
    val users = allUsers.associateBy { it.userKey }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
        val list = keys
        if (list == null) item { CircularProgressIndicator() } else if (list.isEmpty()) item { Text("Nobody here yet.", color = SoftText) }
        items(list.orEmpty()) { key ->
            val user = users[key]
            Row(Modifier.fillMaxWidth().clickable { onOpenRoute(AppRoute.Profile(key)) }.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                AvatarCircle(user?.profileImage, user?.fullName?.ifBlank { user.username } ?: key, 40.dp, avatarBrush)
                Text(user?.fullName?.ifBlank { user.username } ?: key, modifier = Modifier.padding(start = 12.dp))
            }
        }
    }
}
