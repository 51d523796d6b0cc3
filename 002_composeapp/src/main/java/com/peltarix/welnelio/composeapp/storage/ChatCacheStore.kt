/*
 * Keeps one JSON file per account holding the shell lists and, under a messages object, each
 * conversation's messages. Every save reads the whole file, changes only its own keys and writes
 * it all back, so shell saves and message saves leave each other's data in place. Loads read the
 * file afresh and give null when it is missing, unparsable or lacks the key asked for.
 */
package com.peltarix.welnelio.composeapp.storage

import com.peltarix.welnelio.composeapp.model.RemoteChatThread
import com.peltarix.welnelio.composeapp.model.RemoteGroup
import com.peltarix.welnelio.composeapp.model.RemoteMessage
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.network.buildGroupJson
import com.peltarix.welnelio.composeapp.network.buildMessageJson
import com.peltarix.welnelio.composeapp.network.buildUserJson
import com.peltarix.welnelio.composeapp.network.readStringList
import com.peltarix.welnelio.composeapp.network.toRemoteGroup
import com.peltarix.welnelio.composeapp.network.toRemoteMessage
import com.peltarix.welnelio.composeapp.network.toRemoteUser
import com.peltarix.welnelio.composeapp.ride.normalizeRideModeAccountKey
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * The shell lists (as ShellMemoryCache holds them) and the messages of each conversation, per
 * account, on disk in ~/.hamamah-wave/chat-cache/<account>.json. A load gives null when nothing
 * is kept or the file cannot be read.
 */
object ChatCacheStore {
    /**
     * The key passes through normalizeRideModeAccountKey first, so two account keys that normalize
     * alike share one file.
     */
    private fun file(accountKey: String) = File(File(BaseDir, "chat-cache"), "${normalizeRideModeAccountKey(accountKey)}.json")

    /**
     * A missing file and malformed JSON both end in null, which write treats as an empty root.
     */
    @Synchronized
    private fun read(accountKey: String): JSONObject? = runCatching { JSONObject(file(accountKey).readText()) }.getOrNull()

    /**
     * Read and write lock the same object and the lock is reentrant, so write can call read, and
     * within this process one read-change-write finishes before another begins.
     */
    @Synchronized
    private fun write(accountKey: String, change: (JSONObject) -> Unit) {
        // If the file is unreadable, its old contents are dropped and the root starts empty.
        val root = read(accountKey) ?: JSONObject()
        change(root)
        // mkdirs comes first because the chat-cache folder does not exist before the first save.
        file(accountKey).apply { parentFile.mkdirs() }.writeText(root.toString())
    }

    /**
     * Replaces every shell key wholesale and leaves messages untouched; users and groups are
     * stored as objects keyed by userKey and groupId, so two entries with one key keep only the
     * last.
     */
    fun saveShellData(accountKey: String, data: ShellData) = write(accountKey) { root ->
        root.put("users", JSONObject().also { o -> data.users.forEach { o.put(it.userKey, JSONObject(buildUserJson(it))) } })
        root.put("groups", JSONObject().also { o -> data.groups.forEach { o.put(it.groupId, JSONObject(buildGroupJson(it, ""))) } })
        root.put("friendThreads", JSONArray(data.friendThreads.map(::threadJson)))
        root.put("groupThreads", JSONArray(data.groupThreads.map(::threadJson)))
        root.put("sentRequests", JSONArray(data.sentRequests))
        root.put("following", JSONArray(data.following))
        root.put("followerCounts", JSONObject(data.followerCounts))
        root.put("friends", JSONArray(data.friends))
    }

    /**
     * Each user is rebuilt with its object key as the user key; the order follows the object's key
     * set, not the saved list.
     */
    fun loadUsers(accountKey: String): List<RemoteUser>? =
        read(accountKey)?.optJSONObject("users")?.let { o -> o.keySet().map { o.getJSONObject(it).toRemoteUser(it) } }

    fun loadGroups(accountKey: String): List<RemoteGroup>? =
        read(accountKey)?.optJSONObject("groups")?.let { o -> o.keySet().map { o.getJSONObject(it).toRemoteGroup(it) } }

    fun loadFriendThreads(accountKey: String): List<RemoteChatThread>? = read(accountKey)?.threads("friendThreads")
    fun loadGroupThreads(accountKey: String): List<RemoteChatThread>? = read(accountKey)?.threads("groupThreads")
    fun loadSentRequests(accountKey: String): Set<String>? = read(accountKey)?.let { readStringList(it, "sentRequests").toSet() }
    fun loadFollowing(accountKey: String): Set<String>? = read(accountKey)?.let { readStringList(it, "following").toSet() }
    fun loadFriends(accountKey: String): Set<String>? = read(accountKey)?.let { readStringList(it, "friends").toSet() }

    /**
     * A count that is not a number reads as 0 through optInt.
     */
    fun loadFollowerCounts(accountKey: String): Map<String, Int>? =
        read(accountKey)?.optJSONObject("followerCounts")?.let { o -> o.keySet().associateWith { o.optInt(it) } }

    /**
     * Creates the messages object on the first save, then replaces only this conversation's list.
     */
    fun saveMessages(accountKey: String, conversationKey: String, messages: List<RemoteMessage>) = write(accountKey) { root ->
        val all = root.optJSONObject("messages") ?: JSONObject().also { root.put("messages", it) }
        all.put(conversationKey, JSONArray(messages.map { JSONObject(buildMessageJson(it)) }))
    }

    /**
     * Null when the file, the messages object or this conversation's list is absent; an id missing
     * from a message reads as an empty string.
     */
    fun loadMessages(accountKey: String, conversationKey: String): List<RemoteMessage>? =
        read(accountKey)?.optJSONObject("messages")?.optJSONArray(conversationKey)?.let { array ->
            (0 until array.length()).map { array.getJSONObject(it).let { m -> m.toRemoteMessage(m.optString("id")) } }
        }

    /**
     * putOpt leaves photoUrl and verifiedBadge out when they are null, and threads reads an absent
     * one as blank and turns it back to null.
     */
    private fun threadJson(thread: RemoteChatThread) = JSONObject()
        .put("chatId", thread.chatId).put("peerKey", thread.peerKey).put("peerName", thread.peerName)
        .putOpt("photoUrl", thread.photoUrl).put("lastMessage", thread.lastMessage).put("lastTimestamp", thread.lastTimestamp)
        .put("unreadCount", thread.unreadCount).put("isOnline", thread.isOnline).putOpt("verifiedBadge", thread.verifiedBadge)
        .put("verifiedUntil", thread.verifiedUntil).put("isGroup", thread.isGroup)

    private fun JSONObject.threads(name: String): List<RemoteChatThread>? = optJSONArray(name)?.let { array ->
        (0 until array.length()).map { array.getJSONObject(it) }.map { t ->
            RemoteChatThread(
                chatId = t.getString("chatId"), peerKey = t.getString("peerKey"), peerName = t.optString("peerName"),
                photoUrl = t.optString("photoUrl").ifBlank { null }, lastMessage = t.optString("lastMessage"),
                lastTimestamp = t.optLong("lastTimestamp"), unreadCount = t.optLong("unreadCount"), isOnline = t.optBoolean("isOnline"),
                verifiedBadge = t.optString("verifiedBadge").ifBlank { null }, verifiedUntil = t.optLong("verifiedUntil"),
                isGroup = t.optBoolean("isGroup"),
            )
        }
    }
}
