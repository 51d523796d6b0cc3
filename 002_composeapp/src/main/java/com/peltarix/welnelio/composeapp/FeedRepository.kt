/*
 * Loads, merges and caches the posts, stories, comments and users shown by the feed, group and
 * profile screens, all fetched through the client. Every read first checks PersistenceManager
 * under a key built from cacheKey, or meKey when cacheKey is blank. On a miss it fetches, turns
 * most failures into empty results, merges duplicate posts by id through mergePostsById and
 * mergePostRecords, orders or ranks them, and stores the result. Each write calls the client
 * first, then clears the cache keys it affects ("<base>", "<base>:profile:<user>",
 * "<base>:group:<id>", comment keys), so the next load goes to the network.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemoteComment
import com.peltarix.welnelio.composeapp.model.RemotePost
import com.peltarix.welnelio.composeapp.model.RemoteStory
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient
import com.peltarix.welnelio.composeapp.network.GROUP_FEED_LIMIT
import com.peltarix.welnelio.composeapp.network.isInStoryWindow
import com.peltarix.welnelio.composeapp.storage.PersistenceManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.supervisorScope

class FeedRepository(
    internal val client: FirebaseRestClient,
    internal val rankingEngine: FeedRankingEngine,
    internal val meKey: String,
    internal val cacheKey: String,
) {
    /**
     * Set only by loadFeed after the friend fetch, so it stays empty until a network load runs; a
     * cache hit in loadFeed returns before this is assigned.
     */
    internal var cachedFriendKeys: Set<String> = emptySet()

    /**
     * Load and rank the global feed + friends' posts + own posts + admin posts + group posts.
     */
    suspend fun loadFeed(idToken: String?, useCache: Boolean = true): List<RemotePost> = supervisorScope {
        // Every cache key in this class uses the same blank-to-meKey rule, so reads here match the
        // keys that the write methods clear.
        val effectiveCacheKey = cacheKey.ifBlank { meKey }
        
        // Try cache first
        if (useCache) {
            val cached = PersistenceManager.getCachedFeed(effectiveCacheKey)
            // An empty cached list counts as a miss. A non-empty one is returned unranked, and the
            // ranking context is not refreshed.
            if (!cached.isNullOrEmpty()) {
                return@supervisorScope cached
            }
        }

        // Batch 1: Independent fetches in parallel
        val friendKeysDeferred = async { loadFriendKeys(meKey, idToken) }
        // A failed group lookup becomes an empty set, which is then passed to loadGroupPosts in
        // the second batch.
        val groupKeysDeferred = async {
            runCatching { client.getJoinedGroups(meKey, idToken) }.getOrDefault(emptySet())
        }
        val usersDeferred = async { loadUsers(idToken) }

        // Friend and group keys must be awaited before the second batch, because the friend-post
        // and group-post fetches and the ranking context all depend on them. The users fetch keeps
        // running and is awaited later.
        val friendKeys = friendKeysDeferred.await()
        val groupKeys = groupKeysDeferred.await()
        cachedFriendKeys = friendKeys

        // Update ranking engine context
        rankingEngine.updateContext(friendKeys, null, null, null)

        // Batch 2: Fetch posts in parallel
        val globalDeferred = async {
            runCatching { client.loadGlobalPosts(idToken) }.getOrDefault(emptyList())
        }
        val ownDeferred = async {
            runCatching { client.loadUserPosts(meKey, idToken, 60) }.getOrDefault(emptyList())
        }
        val friendPostsDeferred = async {
            // Runs one request per friend in turn inside a single coroutine. A failure for one
            // friend drops only that friend's posts.
            friendKeys.flatMap { key ->
                runCatching { client.loadUserPosts(key, idToken) }.getOrDefault(emptyList())
            }
        }
        val adminPostsDeferred = async {
            runCatching { client.loadAdminPosts(idToken) }.getOrDefault(emptyList())
        }
        val groupPostsDeferred = async {
            runCatching { client.loadGroupPosts(groupKeys, idToken, 100) }.getOrDefault(emptyList())
        }

        // Await all
        val users = usersDeferred.await()
        val globalPosts = globalDeferred.await()
        val ownPosts = ownDeferred.await()
        val friendPosts = friendPostsDeferred.await()
        val adminPosts = adminPostsDeferred.await()
        val groupPosts = groupPostsDeferred.await()

        // Merge all posts
        val allPosts = mutableListOf<RemotePost>()
        // The order matters: mergePostsById keeps the first copy of an id as the base. A global
        // copy therefore keeps its scalar fields over own, friend, admin or group copies unless
        // those fields are blank.
        allPosts.addAll(globalPosts)
        allPosts.addAll(ownPosts)
        allPosts.addAll(friendPosts)
        allPosts.addAll(adminPosts)
        allPosts.addAll(groupPosts)

        // Deduplicate
        var unique = mergePostsById(allPosts)

        // Fallback level 1: Own posts only
        if (unique.isEmpty()) {
            // Each fallback level runs only when every earlier stage left no posts. Each level
            // drops posts with a blank postId or userId before merging.
            val ownFallback = runCatching {
                client.loadUserPosts(meKey, idToken, 60)
            }.getOrDefault(emptyList())
            unique = mergePostsById(ownFallback.filter { it.postId.isNotBlank() && it.userId.isNotBlank() && it.userId == meKey })
        }

        // Fallback level 2: Older global posts from non-friends, non-admins
        if (unique.isEmpty()) {
            // Puts the cursor 7,200,000 ms (two hours) after the current time; for example, now =
            // 1,000,000 gives a cursor of 8,200,000.
            val before = currentTimeMillis() + 2 * 60 * 60 * 1000L
            val allFallback = runCatching {
                client.loadOlderGlobalPosts(before, idToken = idToken)
            }.getOrDefault(emptyList())
                .filter { it.postId.isNotBlank() && it.userId.isNotBlank() && !friendKeys.contains(it.userId) && !isAdminKey(it.userId) }
            unique = mergePostsById(allFallback)
        }

        // Fallback level 3: Latest global posts without a token, else own posts
        if (unique.isEmpty()) {
            // Both calls use no token. Own posts are tried only when the global list comes back
            // empty.
            val global = client.loadGlobalPosts(null)
            val latestFallback = if (global.isNotEmpty()) global else client.loadUserPosts(meKey, null)
            unique = mergePostsById(latestFallback.filter { it.postId.isNotBlank() && it.userId.isNotBlank() })
        }

        // Fallback level 4: All users' posts
        if (unique.isEmpty()) {
            val usersList = runCatching { client.loadUsers(idToken) }.getOrDefault(emptyList())
            val seen = mutableSetOf<String>()
            val allUserPosts = usersList.mapNotNull { user ->
                val key = user.userKey.ifBlank { user.email.replace('.', ',') }
                if (key.isBlank() || !seen.add(key)) null
                else key
            }.flatMap { key ->
                runCatching { client.loadUserPosts(key, idToken, 60) }.getOrDefault(emptyList())
            }.filter { it.postId.isNotBlank() && it.userId.isNotBlank() }
            unique = mergePostsById(allUserPosts)
        }

        // Enrich with user data
        val usersMap = users.associateBy { it.userKey.ifBlank { it.email.replace('.', ',') } }
        // usersMap keys users the same way as the fallback above; a later user with the same key
        // replaces an earlier one. A post whose userId has no match is left unchanged. Otherwise a
        // blank authorName falls back to username, then fullName, then the email's local part
        // ("jo@x" gives "jo"). authorImage is filled only when the post has none.
        val enriched = unique.map { post ->
            val user = usersMap[post.userId] ?: return@map post
            post.copy(
                authorName = post.authorName.ifBlank { user.username.ifBlank { user.fullName.ifBlank { user.email.substringBefore("@") } } },
                authorImage = post.authorImage ?: user.profileImage,
            )
        }

        // Rank
        val ranked = rankingEngine.rankPosts(enriched)

        // Save to cache
        PersistenceManager.saveFeedToCache(effectiveCacheKey, ranked)

        // The ranked list is what later cached loads return, until a create, reaction, share or
        // comment clears this key.
        ranked
    }

    /**
     * Load more feed posts with cursor-based pagination.
     */
    suspend fun loadMoreFeed(
        beforeTimestamp: Long,
        knownPostIds: Set<String>,
        idToken: String?,
    ): FeedPage = coroutineScope {
        // A failed request becomes an empty list, which also makes hasMore false.
        val older = runCatching {
            client.loadOlderGlobalPosts(beforeTimestamp, idToken = idToken)
        }.getOrDefault(emptyList())
        // hasMore below is based on the raw older list, so a page whose posts were all already
        // known still reports more.
        val fresh = mergePostsById(older.filter { it.postId.isNotBlank() && it.postId !in knownPostIds })
        FeedPage(
            posts = rankingEngine.rankPosts(fresh),
            hasMore = older.isNotEmpty(),
        )
    }

    /**
     * Load group feed.
     */
    suspend fun loadGroupFeed(
        groupId: String,
        idToken: String?,
        useCache: Boolean = true,
    ): List<RemotePost> = coroutineScope {
        val effectiveCacheKey = cacheKey.ifBlank { meKey }
        // For example, base "u1" and group "g7" give "u1:group:g7", the same key that createPost,
        // toggleReaction, incrementShareCount and addComment clear.
        val groupCacheKey = "$effectiveCacheKey:group:$groupId"
        
        if (useCache) {
            val cached = PersistenceManager.getCachedFeed(groupCacheKey)
            if (!cached.isNullOrEmpty()) return@coroutineScope cached
        }

        // A failed load gives the cached feed, which stays as it was; cancellation is passed on.
        val posts = runCatching {
            client.loadGroupPosts(setOf(groupId), idToken, GROUP_FEED_LIMIT)
        }.getOrElse {
            if (it is CancellationException) throw it
            // With useCache true, a non-empty cache would already have been returned above. This
            // fallback therefore yields posts only when useCache is false; otherwise it gives an
            // empty list.
            return@coroutineScope PersistenceManager.getCachedFeed(groupCacheKey).orEmpty()
        }

        // Newest first; ties are broken by more comments, then more shares, then postId ascending,
        // so equal posts keep a stable order. The ranking engine is not used for groups.
        val sorted = posts.sortedWith(
            compareByDescending<RemotePost> { it.timestamp }
                .thenByDescending { it.commentCount }
                .thenByDescending { it.shareCount }
                .thenBy { it.postId }
        )
        PersistenceManager.saveFeedToCache(groupCacheKey, sorted)
        sorted
    }

    suspend fun loadProfileUser(userKey: String, idToken: String?): RemoteUser? {
        if (userKey.isBlank()) return null
        // Tries the raw key and its dot and comma variants in order, and returns the first user
        // found. A failed request counts as not found.
        for (candidateKey in profileKeyCandidates(userKey)) {
            val user = runCatching { client.loadUser(candidateKey, idToken) }.getOrNull()
            if (user != null) return user
        }
        return null
    }

    suspend fun loadUsers(idToken: String?): List<RemoteUser> {
        return runCatching { client.loadUsers(idToken) }.getOrDefault(emptyList())
    }

    suspend fun loadProfilePosts(
        userKey: String,
        idToken: String?,
        limit: Int = 60,
        useCache: Boolean = true,
    ): List<RemotePost> = coroutineScope {
        val profileCacheKey = "${cacheKey.ifBlank { meKey }}:profile:$userKey"

        if (useCache) {
            val cached = PersistenceManager.getCachedFeed(profileCacheKey)
            if (!cached.isNullOrEmpty()) return@coroutineScope cached
        }

        // Fetches posts under every key variant and merges them by id, so a post returned under
        // two variants appears once. The cache key uses userKey as given, untrimmed.
        val loaded = profileKeyCandidates(userKey).flatMap { candidate ->
            runCatching { client.loadUserPosts(candidate, idToken, limit) }.getOrDefault(emptyList())
        }
        val ordered = mergePostsById(loaded.filter { it.postId.isNotBlank() })
            .sortedByDescending { it.timestamp }
        PersistenceManager.saveFeedToCache(profileCacheKey, ordered)
        ordered
    }

    suspend fun loadFriendKeys(userKey: String, idToken: String?): Set<String> {
        // A blank key returns an empty set with no request.
        if (userKey.isBlank()) return emptySet()
        return runCatching { client.getFriends(userKey, idToken) }.getOrDefault(emptySet())
    }

    suspend fun loadFollowerKeys(userKey: String, idToken: String?): Set<String> {
        if (userKey.isBlank()) return emptySet()
        return runCatching { client.getFollowers(userKey, idToken) }.getOrDefault(emptySet())
    }

    /**
     * Load stories for the feed.
     * Filters to last 24 hours, includes own story placeholder.
     */
    suspend fun loadStories(idToken: String?): List<RemoteStory> = coroutineScope {
        // Unlike the other loads, there is no useCache switch: any non-empty cached story list is
        // always returned.
        val effectiveCacheKey = cacheKey.ifBlank { meKey }
        
        // Try cache first
        val cached = PersistenceManager.getCachedStories(effectiveCacheKey)
        if (!cached.isNullOrEmpty()) return@coroutineScope cached

        // Get friends for isFriend flag
        val friends = try {
            // If the friend lookup fails, the result is an empty list with no own-story
            // placeholder, and nothing is cached.
            client.getFriends(meKey, idToken)
        } catch (_: Exception) {
            return@coroutineScope emptyList()
        }

        try {
            // Query stories from Firebase REST
            val allStories = client.loadStories(meKey, idToken)
            val filtered = allStories.filter { it.isInStoryWindow() }
            
            // Group by user, take latest
            val latestPerUser = filtered.groupBy { it.userId }
                .mapValues { (_, stories) -> stories.maxByOrNull { it.timestamp }!! }

            // The result is ordered as the placeholder (blank id, timestamp 0) first, then the
            // user's own latest story if any, then other users with friends before non-friends and
            // newer before older within each group.
            val result = mutableListOf<RemoteStory>()
            
            // Own story placeholder
            result.add(RemoteStory(
                "",
                meKey,
                "Your Story",
                null,
                null,
                "text",
                null,
                null,
                timestamp = 0L,
                isSeen = false,
                isMyStory = true,
                isFriend = false,
            ))
            
            // Own story (if exists)
            latestPerUser[meKey]?.let { own ->
                result.add(own.copy(isMyStory = true, isFriend = false))
            }
            
            // Other users' stories
            val others = latestPerUser.values
                .filter { it.userId != meKey }
                .map { story ->
                    story.copy(
                        isFriend = friends.contains(story.userId),
                        isMyStory = false
                    )
                }
                .sortedWith(compareBy<RemoteStory> { !it.isFriend }.thenByDescending { it.timestamp })
            
            result.addAll(others)
            // The list is cached only on success; any exception from loading stories returns an
            // empty list and leaves the cache untouched.
            PersistenceManager.saveStoriesToCache(effectiveCacheKey, result)
            result
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * Load comments for a post.
     */
    suspend fun loadComments(
        postId: String,
        postOwnerKey: String?,
        groupId: String?,
        idToken: String?,
    ): List<RemoteComment> {
        // For example, group "g1", owner "u2" and post "p3" give "g1:u2:p3"; with no group, the
        // key is "u2:p3".
        val effectiveCacheKey = buildCommentCacheKey(postId, postOwnerKey, groupId)
        
        // Try cache first
        val cached = PersistenceManager.getCachedComments(effectiveCacheKey)
        if (!cached.isNullOrEmpty()) return cached

        // The client call is not wrapped, so a failure reaches the caller. An empty result is not
        // cached, so the next call fetches again.
        val posts = client.loadComments(postId, postOwnerKey, groupId, idToken)
        if (posts.isNotEmpty()) {
            PersistenceManager.saveCommentsToCache(effectiveCacheKey, posts)
        }
        return posts
    }

    /**
     * Create a new post.
     */
    suspend fun createPost(
        post: RemotePost,
        idToken: String?,
    ) {
        // Caches are cleared only after the client call returns. If it throws, every cache is left
        // as it was.
        client.createPost(meKey, idToken, post)
        // Clear cache after creating post
        val effectiveCacheKey = cacheKey.ifBlank { meKey }
        PersistenceManager.clearFeedCache(effectiveCacheKey)
        // Clears the main feed, the poster's own profile feed and, for a group post, that group's
        // feed, since the new post can appear in each.
        PersistenceManager.clearFeedCache("$effectiveCacheKey:profile:$meKey")
        if (!post.groupId.isNullOrBlank()) {
            PersistenceManager.clearFeedCache("$effectiveCacheKey:group:${post.groupId}")
        }
    }

    /**
     * Create a story.
     */
    suspend fun createStory(story: RemoteStory, idToken: String?) {
        client.createStory(meKey, idToken, story)
        PersistenceManager.clearStoriesCache(cacheKey.ifBlank { meKey })
    }

    /**
     * Mark a story as seen.
     */
    suspend fun markStorySeen(storyUserId: String, storyId: String, idToken: String?) {
        client.markStoryAsSeen(meKey, storyUserId, storyId, idToken)
        PersistenceManager.clearStoriesCache(cacheKey.ifBlank { meKey })
    }

    /**
     * Toggle post reaction.
     */
    suspend fun toggleReaction(
        post: RemotePost,
        reaction: String,
        idToken: String?,
    ) {
        client.togglePostReaction(post, meKey, reaction, idToken)
        val effectiveCacheKey = cacheKey.ifBlank { meKey }
        PersistenceManager.clearFeedCache(effectiveCacheKey)
        // The profile cache cleared is the one keyed by the post author's userId as stored on the
        // post.
        PersistenceManager.clearFeedCache("$effectiveCacheKey:profile:${post.userId}")
        if (!post.groupId.isNullOrBlank()) {
            PersistenceManager.clearFeedCache("$effectiveCacheKey:group:${post.groupId}")
        }
    }

    /**
     * Increment share count.
     */
    suspend fun incrementShareCount(post: RemotePost, idToken: String?) {
        client.incrementPostShareCount(post, idToken)
        val effectiveCacheKey = cacheKey.ifBlank { meKey }
        PersistenceManager.clearFeedCache(effectiveCacheKey)
        PersistenceManager.clearFeedCache("$effectiveCacheKey:profile:${post.userId}")
        if (!post.groupId.isNullOrBlank()) {
            PersistenceManager.clearFeedCache("$effectiveCacheKey:group:${post.groupId}")
        }
    }

    suspend fun addComment(comment: RemoteComment, idToken: String?) {
        client.addComment(comment, idToken)
        // Clears the comment list plus the feed, profile and group caches, because cached posts
        // there carry comment counts.
        PersistenceManager.clearCommentsCache(buildCommentCacheKey(comment.postId, comment.postOwnerKey, comment.groupId))
        val effectiveCacheKey = cacheKey.ifBlank { meKey }
        PersistenceManager.clearFeedCache(effectiveCacheKey)
        PersistenceManager.clearFeedCache("$effectiveCacheKey:profile:${comment.postOwnerKey}")
        if (!comment.groupId.isNullOrBlank()) {
            PersistenceManager.clearFeedCache("$effectiveCacheKey:group:${comment.groupId}")
        }
    }

    suspend fun toggleCommentReaction(
        comment: RemoteComment,
        reaction: String,
        idToken: String?,
    ) {
        client.toggleCommentReaction(comment, meKey, reaction, idToken)
        // Only the comment list cache is cleared; post caches are left as they are.
        PersistenceManager.clearCommentsCache(buildCommentCacheKey(comment.postId, comment.postOwnerKey, comment.groupId))
    }

    suspend fun getLatestPostId(idToken: String?): String? {
        // Reads straight from the client with no caching; gives null when there is no latest post.
        return client.getLatestGlobalPost(idToken)?.postId
    }

    private fun buildCommentCacheKey(postId: String, postOwnerKey: String?, groupId: String?): String {
        // Blank or null group and owner parts are left out, and postId is always the last part.
        return listOfNotNull(
            groupId?.takeIf { it.isNotBlank() },
            postOwnerKey?.takeIf { it.isNotBlank() },
            postId,
        ).joinToString(":")
    }

    internal fun profileKeyCandidates(userKey: String): List<String> {
        val raw = userKey.trim()
        if (raw.isBlank()) return emptyList()

        return linkedSetOf(
            raw,
            raw.replace('.', ','),
            raw.replace(',', '.'),
        ).toList()
    }

    internal fun isAdminKey(key: String): Boolean {
        // Lowercasing and turning dots into commas makes the dotted and comma forms of a key
        // compare equal. The key matches if it ends with the fixed suffix or equals one of the
        // three fixed keys. Only the second fallback in loadFeed uses this.
        val normalized = key.lowercase().replace('.', ',')
        return normalized.endsWith("studio@mail,example") ||
            normalized == "owner1@mail,example" ||
            normalized == "staff,studio@mail,example" ||
            normalized == "admin@studio,example"
    }

    private fun preferredText(current: String?, incoming: String?): String? {
        // Blank is treated as absent: the first non-blank value wins, and two blank values give
        // null.
        return current?.takeIf { it.isNotBlank() } ?: incoming?.takeIf { it.isNotBlank() }
    }

    /**
     * Ids are compared after trimming, but the stored post keeps its original postId. Posts with a
     * blank id are dropped, and the linked map keeps the order in which each id was first seen.
     */
    private fun mergePostsById(posts: List<RemotePost>): List<RemotePost> {
        if (posts.isEmpty()) return emptyList()

        val mergedById = linkedMapOf<String, RemotePost>()
        posts.forEach { post ->
            val postId = post.postId.trim()
            if (postId.isBlank()) return@forEach

            val existing = mergedById[postId]
            mergedById[postId] = if (existing == null) post else mergePostRecords(existing, post)
        }

        return mergedById.values.toList()
    }

    private fun mergePostRecords(base: RemotePost, incoming: RemotePost): RemotePost {
        // The incoming media list wins when it is longer; for example, a base with 1 URL and an
        // incoming copy with 2 takes the incoming URLs and types. Types otherwise follow the base
        // unless the base has none. Thumbnails are chosen on their own and may come from the other
        // copy.
        val useIncomingMedia = incoming.mediaUrls.size > base.mediaUrls.size || (base.mediaUrls.isEmpty() && incoming.mediaUrls.isNotEmpty())
        val useIncomingSharedMedia = incoming.sharedMediaUrls.size > base.sharedMediaUrls.size || (base.sharedMediaUrls.isEmpty() && incoming.sharedMediaUrls.isNotEmpty())
        val mediaUrls = if (useIncomingMedia) {
            incoming.mediaUrls
        } else {
            base.mediaUrls
        }
        val mediaTypes = if (useIncomingMedia || (base.mediaTypes.isEmpty() && incoming.mediaTypes.isNotEmpty())) {
            incoming.mediaTypes
        } else {
            base.mediaTypes
        }
        val thumbnailUrls = when {
            incoming.thumbnailUrls.isNotEmpty() && base.thumbnailUrls.isEmpty() -> incoming.thumbnailUrls
            incoming.thumbnailUrls.isNotEmpty() && useIncomingMedia -> incoming.thumbnailUrls
            incoming.thumbnailUrls.size > base.thumbnailUrls.size -> incoming.thumbnailUrls
            else -> base.thumbnailUrls
        }
        val sharedMediaUrls = if (useIncomingSharedMedia) {
            incoming.sharedMediaUrls
        } else {
            base.sharedMediaUrls
        }
        val sharedMediaTypes = if (useIncomingSharedMedia || (base.sharedMediaTypes.isEmpty() && incoming.sharedMediaTypes.isNotEmpty())) {
            incoming.sharedMediaTypes
        } else {
            base.sharedMediaTypes
        }

        // Text and nullable fields keep the base value unless it is blank or null. Counts,
        // timestamp and authorVerifiedUntil take the larger value, and reactions take the larger
        // collection. A negative backgroundStyle counts as unset.
        return base.copy(
            mediaUrls = mediaUrls,
            mediaTypes = mediaTypes,
            thumbnailUrls = thumbnailUrls,
            sharedMediaUrls = sharedMediaUrls,
            sharedMediaTypes = sharedMediaTypes,
            userId = base.userId.ifBlank { incoming.userId },
            content = base.content.ifBlank { incoming.content },
            timestamp = maxOf(base.timestamp, incoming.timestamp),
            sharedPostId = base.sharedPostId ?: incoming.sharedPostId,
            sharedFromUserId = base.sharedFromUserId ?: incoming.sharedFromUserId,
            sharedFromName = preferredText(base.sharedFromName, incoming.sharedFromName),
            sharedFromImage = base.sharedFromImage ?: incoming.sharedFromImage,
            sharedPostContent = preferredText(base.sharedPostContent, incoming.sharedPostContent),
            reactions = if (incoming.reactions.size > base.reactions.size) incoming.reactions else base.reactions,
            commentCount = maxOf(base.commentCount, incoming.commentCount),
            shareCount = maxOf(base.shareCount, incoming.shareCount),
            viewCount = maxOf(base.viewCount, incoming.viewCount),
            authorName = base.authorName.ifBlank { incoming.authorName },
            authorImage = base.authorImage ?: incoming.authorImage,
            authorVerifiedBadge = base.authorVerifiedBadge ?: incoming.authorVerifiedBadge,
            authorVerifiedUntil = maxOf(base.authorVerifiedUntil, incoming.authorVerifiedUntil),
            groupId = base.groupId ?: incoming.groupId,
            privacy = base.privacy.ifBlank { incoming.privacy },
            backgroundStyle = if (base.backgroundStyle >= 0) base.backgroundStyle else incoming.backgroundStyle,
        )
    }
}
