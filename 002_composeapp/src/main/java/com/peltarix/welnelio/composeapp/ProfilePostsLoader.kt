/*
 * Loads a profile's posts, trying cached copies first, then the network, and caches what it
 * fetched. A profile may be stored under several user-key variants, so both the cache and the
 * posts endpoint are tried once per candidate key. A user list, fetched at the same time, fills in
 * author names, images and verification on each post. The caller's scope owns that concurrent
 * fetch.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemotePost
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.storage.PersistenceManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlin.math.max

/**
 * Two keys serve close but different ends:
 * - candidates: the possible user keys of this profile.
 * - profileCacheKey: the cache key of the requested profile.
 */
internal class ProfilePostsLoader(
    private val userKey: String,
    private val repository: FeedRepository,
    private val useCache: Boolean,
    private val idToken: String,
    private val limit: Int,
) {
    /**
     * The scope must stay active until this returns, because the user list started on it is
     * awaited below.
     */
    suspend operator fun invoke(scope: CoroutineScope): List<RemotePost> {
        // A blank key returns an empty list before any cache or network access.
        if (userKey.isBlank()) return emptyList()
        // Cache entries fall under meKey when cacheKey is blank.
        val activeCacheKey = if (repository.cacheKey.isBlank()) repository.meKey else repository.cacheKey
        val candidates = repository.profileKeyCandidates(userKey)

        // The requested profile's cache key, "<activeCacheKey>:profile:<userKey>".
        val profileCacheKey = "$activeCacheKey:profile:$userKey"
        if (useCache) {
            // Every key variant is tried, so a cache saved under another variant is not missed.
            for (candidate in candidates) {
                val cached = PersistenceManager.getCachedFeed("$activeCacheKey:profile:$candidate")
                // A cached empty list counts as a miss, so an empty result saved earlier is
                // fetched again.
                if (!cached.isNullOrEmpty()) return cached
            }
        }

        // From the network: the user list loads alongside the posts.
        val usersDeferred = scope.async { repository.loadProfileUsers(idToken) }
        // Each candidate's posts are tried in order; the first non-empty result is kept.
        var remotePosts: List<RemotePost> = emptyList()
        var postsOwnerKey = userKey
        // Tracks whether any candidate answered at all, even with an empty list. This separates
        // "no posts" from "every request failed".
        var anyLoaded = false
        for (candidate in candidates) {
            // A failing candidate counts as empty and the loop tries the next one. Cancellation
            // is passed on.
            val posts = try {
                repository.client.loadUserPosts(candidate, idToken, limit).also { anyLoaded = true }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                emptyList()
            }
            if (posts.isNotEmpty()) {
                remotePosts = posts
                postsOwnerKey = candidate
                break
            }
        }

        // If every candidate failed, the cached posts stay as they were and are shown again.
        if (!anyLoaded) return PersistenceManager.getCachedFeed(profileCacheKey).orEmpty()

        // The owner comes from the user list, or else from loading that user directly.
        val users = usersDeferred.await()
        val usersByKey = users.associateBy { it.userKey.ifBlank { it.email.replace('.', ',') } }
        // If loadUser fails, owner is null and posts without a matched user are kept as they are.
        val owner: RemoteUser? = usersByKey[postsOwnerKey] ?: runCatching { repository.client.loadUser(postsOwnerKey, idToken) }.getOrNull()

        val enriched = remotePosts.map { post ->
            val postUser = usersByKey[post.userId] ?: owner
            if (postUser == null) {
                post
            } else {
                val username = when {
                    post.authorName.isNotBlank() -> post.authorName
                    postUser.username.isNotBlank() -> postUser.username
                    postUser.fullName.isNotBlank() -> postUser.fullName
                    else -> postUser.email.substringBefore("@")
                }
                // Values already on the post win. verifiedUntil takes the later of the two; for
                // example, 100 and 250 give 250.
                post.copy(
                    authorName = username,
                    authorImage = post.authorImage ?: postUser.profileImage, // Prefer profile image from users if post doesn't have it
                    authorVerifiedBadge = post.authorVerifiedBadge ?: postUser.verifiedBatch,
                    authorVerifiedUntil = max(post.authorVerifiedUntil, postUser.verifiedUntil)
                )
            }
        }.sortedByDescending { it.timestamp }

        // Saved even when enriched is empty. The cache check above treats an empty entry as a miss
        // on the next call.
        PersistenceManager.saveFeedToCache(profileCacheKey, enriched)
        // Also saved under the resolved owner's key when it differs.
        if (postsOwnerKey != userKey) PersistenceManager.saveFeedToCache("$activeCacheKey:profile:$postsOwnerKey", enriched)
        return enriched
    }
}
