package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.UriHandler
import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemotePost
import com.peltarix.welnelio.composeapp.model.RemoteStory
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.model.UploadedMediaAttachment
import com.peltarix.welnelio.composeapp.storage.CachedProfileSnapshot
import com.peltarix.welnelio.composeapp.storage.ProfileCacheStore
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Feed, stories, reactions, comments, sharing, posting and profile through the program's own functions. */
class FeedTest : StandInTestBase() {
    private fun account(name: String): AuthSession = runBlocking {
        client.signUp("$name@feed.test", "secret1").also {
            client.saveProfile(it.emailKey, it.idToken, RemoteUser(it.emailKey, email = it.email, username = name))
        }
    }

    private fun repo(session: AuthSession) = FeedRepository(client, FeedRankingEngine(session.emailKey), session.emailKey, session.accountCacheKey())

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

    private fun post(session: AuthSession, id: String, time: Long, text: String = id, groupId: String? = null) = runBlocking {
        client.createPost(session.emailKey, session.idToken, RemotePost(postId = id, userId = session.emailKey, content = text, timestamp = time, groupId = groupId, authorName = session.email))
    }

    @Test
    fun feedShowsPostsAndLoadsOlderPagesOnScroll() {
        val writer = account("mia")
        val reader = account("ned")
        val base = currentTimeMillis() - 100_000
        (1..55).forEach { post(writer, "w$it", base + it * 100) }
        val feed = FeedState()
        feed.refresh(repo(reader), reader)
        assertEquals(50, feed.posts.value.size)
        assertTrue("w55" in feed.posts.value.map { it.postId } && "w1" !in feed.posts.value.map { it.postId })
        assertEquals(feed.posts.value.minOf { it.timestamp }, feed.oldest.value)
        runBlocking {
            loadMoreFeed(repo(reader), reader.idToken, reader.accountCacheKey(), feed.loadingMore, feed.refreshing, mutableStateOf(""), feed.oldest, feed.hasMore, feed.posts, feed.visible)
        }
        assertTrue(feed.posts.value.map { it.postId }.containsAll((1..55).map { "w$it" }))
        assertFalse(feed.hasMore.value, "a short page is the end")
    }

    @Test
    fun storyIsSeenOnceViewed() {
        val author = account("ola")
        val viewer = account("pam")
        runBlocking {
            postStory({}, mutableStateOf(false), repo(author), RemoteUser(author.emailKey, email = author.email, username = "ola").toUserProfile(),
                author.idToken, mutableStateOf(""), mutableStateOf(true), mutableStateOf("Sunny day"))
            val stories = mutableStateOf<List<RemoteStory>>(emptyList())
            val viewerRepo = repo(viewer)
            refreshStories(viewerRepo, viewer.accountCacheKey(), viewer.idToken, mutableStateOf(false), stories, true)
            val story = stories.value.single { it.userId == author.emailKey }
            assertEquals("Sunny day", story.textContent)
            assertFalse(story.isSeen)
            assertTrue(stories.value.first().isMyStory && stories.value.first().storyId.isBlank(), "the own placeholder leads")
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
        val react = { runBlocking { ReactionSelectedAction(this, fanRepo, target, fan.idToken, feed.refreshing, feed.posts, feed.oldest, feed.hasMore, feed.visible)("❤️") } }
        react()
        assertEquals(mapOf(fan.emailKey to "❤️"), feed.posts.value.single { it.postId == "p1" }.reactions)
        react()
        assertTrue(feed.posts.value.single { it.postId == "p1" }.reactions.isEmpty(), "the same reaction again takes it back")

        runBlocking {
            fanRepo.addComment(com.peltarix.welnelio.composeapp.model.RemoteComment(commentId = "c1", userId = fan.emailKey, postId = "p1", postOwnerKey = author.emailKey, text = "Nice", timestamp = 5), fan.idToken)
            val comment = repo(author).loadComments("p1", author.emailKey, null, author.idToken).single()
            assertEquals("Nice", comment.text)
            repo(author).toggleCommentReaction(comment, "❤️", author.idToken)
            assertEquals(mapOf(author.emailKey to "❤️"), repo(fan).loadComments("p1", author.emailKey, null, fan.idToken).single().reactions)

            val opened = mutableListOf<String>()
            ShareTask(fanRepo, object : UriHandler { override fun openUri(uri: String) { opened += uri } }, target, {}, fan.idToken)()
            assertEquals(listOf("https://posts.example/post/quin@feed,test/p1".replace(",test", ".test")), opened)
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
    }

    @Test
    fun profileListsPostsAndKeepsThePinnedOne() {
        val owner = account("tia")
        post(owner, "t1", 1000)
        post(owner, "t2", 2000)
        val posts = mutableStateOf<List<RemotePost>>(emptyList())
        val count = mutableStateOf(0)
        runBlocking { refreshProfilePosts(repo(owner), owner.emailKey, owner.idToken, posts, count, false) }
        assertEquals(listOf("t2", "t1"), posts.value.map { it.postId })
        assertEquals(2, count.value)
        val session = mutableStateOf<AuthSession?>(owner)
        val profile = mutableStateOf<RemoteUser?>(RemoteUser(owner.emailKey, username = "tia"))
        val snapshot = mutableStateOf<CachedProfileSnapshot?>(null)
        PinProfilePostAction(session, snapshot, profile)(posts.value.last())
        PinProfilePostAsSkillAction(session, snapshot, profile)(posts.value.first())
        assertEquals(listOf("t1"), ProfileCacheStore.loadCachedProfile(owner.accountCacheKey())?.pinnedPostIds)
        assertEquals(listOf("t2"), ProfileCacheStore.loadCachedProfile(owner.accountCacheKey())?.skillPostIds)
        pinProfilePost(session, snapshot, profile, posts.value.last())
        assertTrue(snapshot.value!!.pinnedPostIds.isEmpty(), "pinning again unpins")
    }
}
