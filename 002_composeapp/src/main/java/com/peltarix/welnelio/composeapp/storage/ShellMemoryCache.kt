/*
 * Keeps each account's shell lists as one immutable ShellData value in a concurrent map; readers
 * take a single field, and writers replace the whole value through update.
 */
package com.peltarix.welnelio.composeapp.storage

import com.peltarix.welnelio.composeapp.model.RemoteChatThread
import com.peltarix.welnelio.composeapp.model.RemoteGroup
import com.peltarix.welnelio.composeapp.model.RemoteUser
import java.util.concurrent.ConcurrentHashMap

/** The shell's lists per account key, in memory for this run; null for an account not seen yet. */
object ShellMemoryCache {
    private val entries = ConcurrentHashMap<String, ShellData>()

    /**
     * Each getter returns null only before the account's first update; after that, lists never set
     * read as empty.
     */
    fun users(accountKey: String): List<RemoteUser>? = entries[accountKey]?.users
    fun groups(accountKey: String): List<RemoteGroup>? = entries[accountKey]?.groups
    fun friendThreads(accountKey: String): List<RemoteChatThread>? = entries[accountKey]?.friendThreads
    fun groupThreads(accountKey: String): List<RemoteChatThread>? = entries[accountKey]?.groupThreads
    fun sentRequests(accountKey: String): Set<String>? = entries[accountKey]?.sentRequests
    fun following(accountKey: String): Set<String>? = entries[accountKey]?.following
    fun followerCounts(accountKey: String): Map<String, Int>? = entries[accountKey]?.followerCounts
    fun friends(accountKey: String): Set<String>? = entries[accountKey]?.friends

    fun update(accountKey: String, change: (ShellData) -> ShellData) {
        // compute runs the change atomically for this key and starts from the default ShellData
        // for an unseen account; for example, update(k) { it.copy(friends = setOf("x")) } leaves
        // users(k) as an empty list. The change should not touch this map itself.
        entries.compute(accountKey) { _, old -> change(old ?: ShellData()) }
    }
}

/** One account's shell lists, as the memory cache and ChatCacheStore keep them. */
data class ShellData(
    val users: List<RemoteUser> = emptyList(),
    val groups: List<RemoteGroup> = emptyList(),
    val friendThreads: List<RemoteChatThread> = emptyList(),
    val groupThreads: List<RemoteChatThread> = emptyList(),
    val sentRequests: Set<String> = emptySet(),
    val following: Set<String> = emptySet(),
    val followerCounts: Map<String, Int> = emptyMap(),
    val friends: Set<String> = emptySet(),
)
