/*
 * Holds feed, story and comment lists in three concurrent maps, keyed by a caller-chosen cache
 * key, for as long as the process runs.
 */
package com.peltarix.welnelio.composeapp.storage

import com.peltarix.welnelio.composeapp.model.RemoteComment
import com.peltarix.welnelio.composeapp.model.RemotePost
import com.peltarix.welnelio.composeapp.model.RemoteStory
import java.util.concurrent.ConcurrentHashMap

/** The feed, story and comment caches of FeedRepository, by cache key, in memory for this run. */
object PersistenceManager {
    private val feeds = ConcurrentHashMap<String, List<RemotePost>>()
    private val stories = ConcurrentHashMap<String, List<RemoteStory>>()
    private val comments = ConcurrentHashMap<String, List<RemoteComment>>()

    fun getCachedFeed(key: String): List<RemotePost>? = feeds[key]
    /**
     * Each save replaces the whole list for the key; nothing is merged.
     */
    fun saveFeedToCache(key: String, posts: List<RemotePost>) { feeds[key] = posts }
    /**
     * After a clear, the getter returns null, a miss that callers can tell apart from a saved
     * empty list.
     */
    fun clearFeedCache(key: String) { feeds.remove(key) }

    fun getCachedStories(key: String): List<RemoteStory>? = stories[key]
    fun saveStoriesToCache(key: String, list: List<RemoteStory>) { stories[key] = list }
    fun clearStoriesCache(key: String) { stories.remove(key) }

    fun getCachedComments(key: String): List<RemoteComment>? = comments[key]
    fun saveCommentsToCache(key: String, list: List<RemoteComment>) { comments[key] = list }
    fun clearCommentsCache(key: String) { comments.remove(key) }
}
