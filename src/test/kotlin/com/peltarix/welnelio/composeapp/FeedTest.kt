/*
 * Drives the feed, stories, reactions, comments, sharing, posting and profile flows through the
 * app's own functions, and checks the results on the server and in the state the screens would
 * hold. Each test signs up fresh accounts, writes posts directly with the client, then calls the
 * screen-level functions with plain mutable states in place of the UI holders. backendDown wraps
 * calls that must fail, to show that each failure leaves earlier state in place. One test renders
 * GroupFeedScreen and drives it through the Compose test API.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.runComposeUiTest
import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemotePost
import com.peltarix.welnelio.composeapp.model.RemoteStory
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.model.UploadedMediaAttachment
import com.peltarix.welnelio.composeapp.storage.CachedProfileSnapshot
import com.peltarix.welnelio.composeapp.storage.ProfileCacheStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.withContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Feed, stories, reactions, comments, sharing, posting and profile through the program's own functions. */
class FeedTest : StandInTestBase() {
    /**
     * Signs up an account named after the given name and saves a minimal profile, so the account
     * exists as a user.
     */
    private fun account(name: String): AuthSession = runBlocking {
        client.signUp("$name@feed.test", "secret1").also {
            client.saveProfile(it.emailKey, it.idToken, RemoteUser(it.emailKey, email = it.email, username = name))
        }
    }

    /**
     * A fresh repository for the session, ranked for its own email key and caching under its
     * account cache key.
     */
    private fun repo(session: AuthSession) = FeedRepository(client, FeedRankingEngine(session.emailKey), session.emailKey, session.accountCacheKey())

    /**
     * The states refreshFeed and loadMoreFeed update, starting as an empty feed with more pages
     * assumed and FEED_PAGE_SIZE posts visible.
     */
    private class FeedState {
        val posts = mutableStateOf<List<RemotePost>>(emptyList())
        val refreshing = mutableStateOf(false)
        val loadingMore = mutableStateOf(false)
        val oldest = mutableStateOf<Long?>(null)
        val hasMore = mutableStateOf(true)
        val visible = mutableStateOf(FEED_PAGE_SIZE)
    }

    private fun FeedState.refresh(repository: FeedRepository, session: AuthSession) = runBlocking {
        refreshFeed(repository, session.idToken, refreshing, posts, oldest, hasMore, visible, true, true)
    }

    /**
     * Creates a post straight through the client, with the text defaulting to the id and no group
     * unless one is given.
     */
    private fun post(session: AuthSession, id: String, time: Long, text: String = id, groupId: String? = null) = runBlocking {
        client.createPost(session.emailKey, session.idToken, RemotePost(postId = id, userId = session.emailKey, content = text, timestamp = time, groupId = groupId, authorName = session.email))
    }

    @Test
    fun feedShowsPostsAndLoadsOlderPagesOnScroll() {
        val writer = account("mia")
        val reader = account("ned")
        // Posts w1 to w55 are spaced 100 ms apart, so a larger number is newer and w55 is the
        // newest.
        val base = currentTimeMillis() - 100_000
        (1..55).forEach { post(writer, "w$it", base + it * 100) }
        val feed = FeedState()
        feed.refresh(repo(reader), reader)
        // The first page holds the 50 newest posts, w6 to w55, so w1 is absent.
        assertEquals(50, feed.posts.value.size)
        assertTrue("w55" in feed.posts.value.map { it.postId } && "w1" !in feed.posts.value.map { it.postId })
        // oldest records the smallest loaded timestamp, w6's, as the cursor for the next page.
        assertEquals(feed.posts.value.minOf { it.timestamp }, feed.oldest.value)
        runBlocking {
            // Loading more fetches the five older posts, w1 to w5, so all 55 are now held.
            loadMoreFeed(repo(reader), reader.idToken, reader.accountCacheKey(), feed.loadingMore, feed.refreshing, mutableStateOf(""), feed.oldest, feed.hasMore, feed.posts, feed.visible)
        }
        assertTrue(feed.posts.value.map { it.postId }.containsAll((1..55).map { "w$it" }))
        assertFalse(feed.hasMore.value, "a short page is the end")
    }

    @Test
    fun rankingPutsADislikedAuthorBelow() {
        val engine = FeedRankingEngine("me@feed,test")
        val day = 86_400_000L
        // kim's post is two days old and lou's is three, so with no feedback recency puts kim
        // first.
        val posts = listOf(
            RemotePost(postId = "kim-1", userId = "kim@feed,test", timestamp = currentTimeMillis() - 2 * day),
            RemotePost(postId = "lou-1", userId = "lou@feed,test", timestamp = currentTimeMillis() - 3 * day),
        )
        assertEquals(listOf("kim-1", "lou-1"), engine.rankPosts(posts).map { it.postId }, "the newer post leads")
        // A negative feedback weight of 1.0 on kim pushes kim's post below lou's even though it is
        // newer.
        engine.updateContext(negFeedback = mapOf("kim@feed,test" to 1.0))
        assertEquals(listOf("lou-1", "kim-1"), engine.rankPosts(posts).map { it.postId })
    }

    @Test
    fun oneUnloadedNewPostIsCountedOnce() {
        val writer = account("vic")
        val reader = account("wes")
        // v1 is loaded by the first refresh; v2 comes after it, so exactly one post is new to the
        // reader.
        post(writer, "v1", currentTimeMillis() - 2000)
        val feed = FeedState()
        feed.refresh(repo(reader), reader)
        post(writer, "v2", currentTimeMillis())
        val available = mutableStateOf(false)
        val count = mutableStateOf(0)
        runTest {
            // The poller runs in backgroundScope, which runTest cancels when the body ends.
            backgroundScope.launch { pollForNewPosts(repo(reader), reader.idToken, feed.posts, available, count) }
            // Virtual time runs on while this waits for real: four polls of 30 s.
            while (testScheduler.currentTime < 125_000) withContext(Dispatchers.IO) { Thread.sleep(10) }
        }
        assertTrue(available.value)
        // Several polls see the same unloaded post, yet the count stays at 1.
        assertEquals(1, count.value)
    }

    @Test
    fun storyIsSeenOnceViewed() {
        val author = account("ola")
        val viewer = account("pam")
        runBlocking {
            // The first story is posted while the backend is up, and it shows to the viewer with
            // its text.
            postStory({}, mutableStateOf(false), repo(author), RemoteUser(author.emailKey, email = author.email, username = "ola").toUserProfile(),
                author.idToken, mutableStateOf(""), mutableStateOf(true), mutableStateOf("Sunny day"), mutableStateOf(""))
            val stories = mutableStateOf<List<RemoteStory>>(emptyList())
            val viewerRepo = repo(viewer)
            refreshStories(viewerRepo, viewer.accountCacheKey(), viewer.idToken, mutableStateOf(false), stories, true)
            val story = stories.value.single { it.userId == author.emailKey }
            assertEquals("Sunny day", story.textContent)
            var dismissed = false
            val storyError = mutableStateOf("")
            // The second story is posted while backendDown makes the call fail.
            backendDown {
                runBlocking {
                    postStory({ dismissed = true }, mutableStateOf(false), repo(author), RemoteUser(author.emailKey, username = "ola").toUserProfile(),
                        author.idToken, mutableStateOf(""), mutableStateOf(true), mutableStateOf("Rainy day"), storyError)
                }
            }
            assertFalse(dismissed, "a failed story keeps the sheet open")
            assertTrue(storyError.value.isNotBlank())
            // The story fetched before marking is still unseen.
            assertFalse(story.isSeen)
            // The viewer's own placeholder leads even though the viewer has posted no story.
            assertTrue(stories.value.first().isMyStory && stories.value.first().storyId.isBlank(), "the own placeholder leads")
            // Marking the story as seen and then refreshing shows the same author's story as seen.
            markStorySeenEffect(viewerRepo, story, viewer.idToken)
            refreshStories(viewerRepo, viewer.accountCacheKey(), viewer.idToken, mutableStateOf(false), stories, false)
            assertTrue(stories.value.single { it.userId == author.emailKey }.isSeen)
        }
    }

    @Test
    fun reactionsCommentsAndSharesReachThePost() {
        val author = account("quin")
        val fan = account("rae")
        post(author, "p1", currentTimeMillis() - 1000, "Hello feed")
        val feed = FeedState()
        val fanRepo = repo(fan)
        feed.refresh(fanRepo, fan)
        val target = feed.posts.value.single { it.postId == "p1" }
        // Each call applies the heart reaction through the action built for this post; applying it
        // twice takes it off.
        val react = { runBlocking { ReactionSelectedAction(this, fanRepo, target, fan.idToken, feed.refreshing, feed.posts, feed.oldest, feed.hasMore, feed.visible)("❤️") } }
        react()
        assertEquals(mapOf(fan.emailKey to "❤️"), feed.posts.value.single { it.postId == "p1" }.reactions)
        react()
        assertTrue(feed.posts.value.single { it.postId == "p1" }.reactions.isEmpty(), "the same reaction again takes it back")

        runBlocking {
            // The fan comments on the author's post; the author then reads the comment and reacts
            // to it, and the fan sees that reaction.
            fanRepo.addComment(com.peltarix.welnelio.composeapp.model.RemoteComment(commentId = "c1", userId = fan.emailKey, postId = "p1", postOwnerKey = author.emailKey, text = "Nice", timestamp = 5), fan.idToken)
            val comment = repo(author).loadComments("p1", author.emailKey, null, author.idToken).single()
            assertEquals("Nice", comment.text)
            repo(author).toggleCommentReaction(comment, "❤️", author.idToken)
            assertEquals(mapOf(author.emailKey to "❤️"), repo(fan).loadComments("p1", author.emailKey, null, fan.idToken).single().reactions)

            val opened = mutableListOf<String>()
            // The share opens its target through the given UriHandler, which collects it in
            // opened.
            ShareTask(fanRepo, object : UriHandler { override fun openUri(uri: String) { opened += uri } }, target, {}, fan.idToken)()
            // The expected target carries the author's address with a dot, not the comma form
            // written in the literal.
            assertEquals(listOf("https://posts.example/post/quin@feed,test/p1".replace(",test", ".test")), opened)
            // One share raises shareCount to 1 both in the author's post list and in the global
            // feed.
            assertEquals(1, client.loadUserPosts(author.emailKey, author.idToken).single().shareCount)
            assertEquals(1, client.loadGlobalPosts(author.idToken).single { it.postId == "p1" }.shareCount)
        }
    }

    @Test
    fun publishedGroupPostShowsInTheGroupFeed() {
        val member = account("sid")
        val group = runBlocking { client.createGroup(member.emailKey, member.idToken, "Cooks", "") }
        var posted = false
        val error = mutableStateOf("")
        runBlocking {
            // Privacy is passed as Friends and the background style as 2, with one image already
            // uploaded, so the checks below show which values the group post keeps.
            publishPost(
                repo(member), RemoteUser(member.emailKey, email = member.email, username = "sid").toUserProfile(), "Soup tonight",
                listOf(UploadedMediaAttachment(remoteUrl = "https://media-cdn.example/media/soup.png", kind = "image")), group.groupId, member.idToken,
                mutableStateOf("Friends"), mutableStateOf(2), DesktopMediaAttachmentController(this, client, { member }) {}, { posted = true },
                mutableStateOf(""), error, mutableStateOf(true),
            )
        }
        assertTrue(posted, error.value)
        val groupPost = runBlocking { repo(member).loadGroupFeed(group.groupId, member.idToken, useCache = false) }.single()
        assertEquals("Soup tonight", groupPost.content)
        assertEquals("public", groupPost.privacy, "group posts are always public")
        assertEquals(2, groupPost.backgroundStyle)
        assertEquals(listOf("https://media-cdn.example/media/soup.png"), groupPost.mediaUrls)
        val shown = mutableStateListOf(groupPost)
        // The toggle and reload run while backendDown makes their calls fail.
        backendDown { runBlocking { toggleReactionAndReload(repo(member), shown, group.groupId, member.idToken, groupPost, "❤️") } }
        assertEquals(listOf(groupPost.postId), shown.map { it.postId }, "a failed reload keeps the feed")
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun groupFeedShowsMorePostsOnScrollAndKeepsThemAfterAShare() = runComposeUiTest {
        val member = account("uma")
        // The group then gets twelve posts a millisecond apart, which makes Trail 12 the newest
        // and Trail 1 the oldest.
        val group = runBlocking { client.createGroup(member.emailKey, member.idToken, "Hikers", "") }
        (1..12).forEach { post(member, "h$it", currentTimeMillis() - 100_000 + it, "Trail $it", group.groupId) }
        val opened = mutableListOf<String>()
        setContent {
            CompositionLocalProvider(LocalUriHandler provides object : UriHandler { override fun openUri(uri: String) { opened += uri } }) {
                GroupFeedScreen(group.groupId, "Hikers", repo(member), member.idToken,
                    RemoteUser(member.emailKey, email = member.email, username = "uma").toUserProfile(), member.emailKey, {}, { _, _ -> })
            }
        }
        // Waits for the first load, whose top post is the newest.
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Trail 12").fetchSemanticsNodes().isNotEmpty() }
        // The first page shows five posts; scrolling to its end shows the rest.
        onNode(hasScrollAction()).performScrollToNode(hasText("Trail 1"))
        // Shares the first visible post; the UriHandler provided above records the target.
        onAllNodesWithText("Share")[0].performClick()
        waitUntil(timeoutMillis = 10_000) { opened.isNotEmpty() }
        // The share is counted and the list comes back reloaded, not empty.
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("1 shares").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun profileListsPostsAndKeepsThePinnedOne() {
        val owner = account("tia")
        post(owner, "t1", 1000)
        post(owner, "t2", 2000)
        val posts = mutableStateOf<List<RemotePost>>(emptyList())
        val count = mutableStateOf(0)
        runBlocking { refreshProfilePosts(repo(owner), owner.emailKey, owner.idToken, posts, count, false) }
        // t2 is newer, so the profile list shows it first.
        assertEquals(listOf("t2", "t1"), posts.value.map { it.postId })
        assertEquals(2, count.value)
        // The second refresh fails inside backendDown and leaves the two loaded posts in place.
        backendDown { runBlocking { refreshProfilePosts(repo(owner), owner.emailKey, owner.idToken, posts, count, false) } }
        assertEquals(listOf("t2", "t1"), posts.value.map { it.postId }, "a failed refresh keeps the cached posts")
        val session = mutableStateOf<AuthSession?>(owner)
        val profile = mutableStateOf<RemoteUser?>(RemoteUser(owner.emailKey, username = "tia"))
        val snapshot = mutableStateOf<CachedProfileSnapshot?>(null)
        // The last post, t1, is pinned and the first, t2, is marked as a skill; both choices are
        // saved to ProfileCacheStore for the account.
        PinProfilePostAction(session, snapshot, profile)(posts.value.last())
        PinProfilePostAsSkillAction(session, snapshot, profile)(posts.value.first())
        assertEquals(listOf("t1"), ProfileCacheStore.loadCachedProfile(owner.accountCacheKey())?.pinnedPostIds)
        assertEquals(listOf("t2"), ProfileCacheStore.loadCachedProfile(owner.accountCacheKey())?.skillPostIds)
        // Pinning t1 a second time clears the pinned list.
        pinProfilePost(session, snapshot, profile, posts.value.last())
        assertTrue(snapshot.value!!.pinnedPostIds.isEmpty(), "pinning again unpins")
    }
}
