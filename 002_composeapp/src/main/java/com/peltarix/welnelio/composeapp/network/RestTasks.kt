/*
 * Runs the app's REST actions against the database: identity sign-up and sign-in, follow edges,
 * chat previews, notifications, group-membership lookups and reaction toggles. Paths are built
 * under one database base and sent through the RestHttp helpers, which add the token and throw on
 * error. Actions that write several paths do so one after another with no rollback, so a failure
 * partway leaves the earlier writes in place.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteComment
import com.peltarix.welnelio.composeapp.model.RemoteFriendRequest
import com.peltarix.welnelio.composeapp.model.RemoteInternalNotification
import com.peltarix.welnelio.composeapp.model.RemotePost
import com.peltarix.welnelio.composeapp.model.RemoteUser
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Every database path below is built on this base, and backendUrl can redirect it because its host
 * ends in .example.
 */
private const val DB = "https://realtime-db.example"

internal fun signUpTask(email: String, password: String): AuthSession {
    // returnSecureToken asks the identity service to include the tokens that toAuthSession reads;
    // if idToken is missing, toAuthSession throws.
    val body = JSONObject().put("email", email).put("password", password).put("returnSecureToken", true)
    return postJson(
        url = "https://identitytoolkit.googleapis.com/v1/accounts:signUp?key=YOUR_FIREBASE_API_KEY",
        bodyJson = body.toString()
    ).toAuthSession(email)
}

/**
 * The empty fallback email means the session's email comes only from the answer; when that is
 * blank too, both email and emailKey are empty.
 */
internal fun signInWithGoogleIdTokenTask(idToken: String): AuthSession =
    postJson(
        url = "https://identitytoolkit.googleapis.com/v1/accounts:signInWithIdp?key=YOUR_FIREBASE_API_KEY",
        bodyJson = buildGoogleSignInIdpJson(idToken)
    ).toAuthSession("")

internal suspend fun acceptFriendRequestTask(request: RemoteFriendRequest, meKey: String, idToken: String?, client: FirebaseRestClient) =
    client.runAcceptFriendRequest(request, meKey, idToken)

internal suspend fun acceptFollowInvitationTask(request: RemoteFriendRequest, meKey: String, idToken: String?, client: FirebaseRestClient) =
    client.runAcceptFollowInvitation(request, meKey, idToken)

internal suspend fun acceptGroupInvitationTask(request: RemoteFriendRequest, meKey: String, idToken: String?, client: FirebaseRestClient) {
    client.acceptGroupInvitation(request, meKey, idToken)
}

/** The mirror of followUserTask: both edges are removed. */
internal fun unfollowUserTask(meKey: String, targetKey: String, idToken: String?) {
    // The Following edge goes first; if that delete throws, the Followers edge is never attempted.
    deleteJson("$DB/Following/$meKey/$targetKey.json", idToken)
    deleteJson("$DB/Followers/$targetKey/$meKey.json", idToken)
}

/** The same id from either side: the two keys sorted and joined. */
fun makeChatId(a: String, b: String): String = listOf(a, b).sorted().joinToString("_")

/** The peer's full name, else username, else the fallback. */
fun resolveChatDisplayName(peer: RemoteUser?, fallbackName: String): String =
    peer?.fullName?.takeIf { it.isNotBlank() } ?: peer?.username?.takeIf { it.isNotBlank() } ?: fallbackName

/** The newest of the chat's messages and its lastMessage marker, as text and timestamp; null for none. */
fun JSONObject.bestMessage(): Pair<String, Long>? {
    // Example: a newest message "hi" at 100 and a lastMessage marker "photo" at 120 give ("photo",
    // 120). On a tie the message wins, because maxByOrNull keeps the first of equal maxima.
    val messages = optJSONObject("messages")
    // A message with blank text shows its fileName, else Attachment, and a missing timestamp
    // counts as 0.
    val newest = messages?.keySet()?.mapNotNull { messages.optJSONObject(it) }?.maxByOrNull { it.optLong("timestamp", 0L) }
        ?.let { msg -> msg.optString("text").ifBlank { msg.optString("fileName").ifBlank { "Attachment" } } to msg.optLong("timestamp", 0L) }
    // The marker only counts when lastMessage is non-blank; a missing lastTimestamp pairs it with
    // 0.
    val marker = optString("lastMessage").takeIf { it.isNotBlank() }?.let { it to optLong("lastTimestamp", 0L) }
    return listOfNotNull(newest, marker).maxByOrNull { it.second }
}

/** Records the latest event of a 1:1 conversation, which bestMessage reads as its preview. */
fun touchDirectConversation(meKey: String, otherKey: String, text: String, timestamp: Long, idToken: String?) {
    // makeChatId("bob", "al") and makeChatId("al", "bob") both give al_bob, so both users write to
    // and read from the one node that loadPeerThread reads.
    val chatId = makeChatId(meKey, otherKey)
    putJson("$DB/Chats/$chatId/lastMessage.json", jsonString(text), idToken)
    // The timestamp is written second, so a failure between the two writes leaves the new text
    // paired with the old time.
    putJson("$DB/Chats/$chatId/lastTimestamp.json", timestamp.toString(), idToken)
}

fun sendInternalNotification(targetKey: String, notification: RemoteInternalNotification, idToken: String?) {
    // The notification's own id is the path key, so sending the same id again replaces the stored
    // entry.
    putJson("$DB/InternalNotifications/$targetKey/${notification.notificationId}.json", buildInternalNotificationJson(notification), idToken)
}

/** The collection a comment lives in, mirroring loadComments' paths (without ".json"). */
fun commentCollectionPath(comment: RemoteComment): String = when {
    // A group id wins over a post owner, and a post with neither is found under the global Posts
    // node.
    !comment.groupId.isNullOrBlank() -> "$DB/Groups/${comment.groupId}/posts/${comment.postId}/comments"
    comment.postOwnerKey.isNotBlank() -> "$DB/Users/${comment.postOwnerKey}/posts/${comment.postId}/comments"
    else -> "$DB/Posts/${comment.postId}/comments"
}

/**
 * The group ids of a node: the keys of an id set ({"gid": true}), the values of an id list
 * (["gid"] or {"0": "gid"}); empty on any failure.
 */
fun fetchJoinedGroupKeys(url: String, idToken: String?): Set<String> = runCatching {
    // Example: {"g1":true,"0":"g2"} gives {g1, g2}, because a string value counts as the id and
    // any other value means the key is the id. Array entries that are not strings are dropped.
    when (val node = JSONTokener(getJson(url, idToken)).nextValue()) {
        is JSONObject -> node.keySet().map { key -> node.opt(key) as? String ?: key }.toSet()
        is JSONArray -> (0 until node.length()).mapNotNull { node.opt(it) as? String }.toSet()
        else -> emptySet()
    }
}.getOrDefault(emptySet())

/** The groups whose members or admin include meKey; empty on any failure. */
fun fetchJoinedGroupKeysFromGroups(url: String, meKey: String, idToken: String?): Set<String> = runCatching {
    // A body that is not an object, such as null, returns an empty set at once.
    val groups = getJson(url, idToken).toJsonObjectOrNull() ?: return emptySet()
    groups.keySet().filter { gid ->
        val group = groups.optJSONObject(gid)
        // A members entry under meKey counts whatever its value is; otherwise the group must name
        // meKey as adminKey.
        group != null && (group.optJSONObject("members")?.has(meKey) == true || group.optString("adminKey") == meKey)
    }.toSet()
}.getOrDefault(emptySet())

/** Removes the leaf when it already holds this reaction, else writes the reaction there. */
private fun toggleLeaf(urls: List<String>, reaction: String, idToken: String?) {
    // The first copy that answers with a non-null value decides the current reaction. A failed
    // read counts as absent, so the toggle then writes.
    val current = urls.firstNotNullOfOrNull { url ->
        runCatching { getJson(url, idToken) }.getOrNull()?.takeIf { it.trim() != "null" }
    }
    // The stored body is parsed as JSON, so a quoted string compares equal to the bare reaction.
    // If stored "like" meets reaction like, every copy is deleted; if stored "love" meets like,
    // like is written to every copy.
    val same = current != null && runCatching { JSONTokener(current).nextValue() }.getOrNull() == reaction
    // A write or delete that throws stops the loop, leaving the earlier copies already changed.
    urls.forEach { url -> if (same) deleteJson(url, idToken) else putJson(url, jsonString(reaction), idToken) }
}

/** Toggles meKey's reaction on every stored copy of the post (the copies incrementPostShareCount writes). */
internal fun togglePostReactionTask(post: RemotePost, meKey: String, reaction: String, idToken: String?) {
    // Example: a post by u1 outside any group toggles three leaves, under Users/u1/posts, Posts/u1
    // and GlobalPosts, in that order.
    val leaf = "${post.postId}/reactions/$meKey.json"
    val urls = buildList {
        post.groupId?.takeIf { it.isNotBlank() }?.let { add("$DB/Groups/$it/posts/$leaf") }
        post.userId.takeIf { it.isNotBlank() }?.let { uid ->
            add("$DB/Users/$uid/posts/$leaf")
            add("$DB/Posts/$uid/$leaf")
        }
        add("$DB/GlobalPosts/$leaf")
    }
    toggleLeaf(urls, reaction, idToken)
}

internal fun toggleCommentReactionTask(comment: RemoteComment, meKey: String, reaction: String, idToken: String?) {
    // A comment has one stored copy, found through the same path rule used for its collection.
    toggleLeaf(listOf("${commentCollectionPath(comment)}/${comment.commentId}/reactions/$meKey.json"), reaction, idToken)
}
