/*
 * Turns database JSON text into the app's model objects and back. The parsers read fields with opt
 * calls, so a missing field becomes an empty string, zero, false or a chosen default rather than
 * throwing. Only the two auth readers throw, and they do so when the token is absent. Collections
 * are objects keyed by id, and mapChildren makes one model per object child, passing its key as
 * the id.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteComment
import com.peltarix.welnelio.composeapp.model.RemoteFriendRequest
import com.peltarix.welnelio.composeapp.model.RemoteGroup
import com.peltarix.welnelio.composeapp.model.RemoteInternalNotification
import com.peltarix.welnelio.composeapp.model.RemoteLink
import com.peltarix.welnelio.composeapp.model.RemotePost
import com.peltarix.welnelio.composeapp.model.RemoteStory
import com.peltarix.welnelio.composeapp.model.RemoteUser
import org.json.JSONArray
import org.json.JSONObject

/** Null for "null", a blank body or anything that is not a JSON object. */
fun String.toJsonObjectOrNull(): JSONObject? =
    runCatching { JSONObject(this) }.getOrNull()

/**
 * The JvmName stops this function from clashing on the JVM with the extension above, which
 * compiles to the same static signature.
 */
@JvmName("parseJsonObjectOrNull")
fun toJsonObjectOrNull(raw: String): JSONObject? = raw.toJsonObjectOrNull()

/** A JSON string leaf, or null when the field is absent, null or blank. */
private fun JSONObject.stringOrNull(name: String): String? =
    if (isNull(name)) null else optString(name).ifBlank { null }

private fun <T> String.mapChildren(map: (String, JSONObject) -> T): List<T> {
    val root = toJsonObjectOrNull() ?: return emptyList()
    // Children that are not objects are dropped; a body that is not an object, including null,
    // gives an empty list.
    return root.keySet().mapNotNull { key -> root.optJSONObject(key)?.let { map(key, it) } }
}

/** A list stored as a JSON array or as an index-keyed object ({"0": "a", "1": "b"}), in index order. */
fun readStringList(obj: JSONObject, name: String): List<String> = when (val value = obj.opt(name)) {
    is JSONArray -> (0 until value.length()).mapNotNull { value.opt(it)?.takeIf { v -> v != JSONObject.NULL }?.toString() }
    is JSONObject -> value.keySet().sortedWith(compareBy({ it.toIntOrNull() ?: Int.MAX_VALUE }, { it }))
        .mapNotNull { key -> value.opt(key)?.takeIf { it != JSONObject.NULL }?.toString() }
    else -> emptyList()
}

fun readStringMap(obj: JSONObject, name: String): Map<String, String> {
    val value = obj.optJSONObject(name) ?: return emptyMap()
    // Every child value becomes its text form, so the number 3 reads as "3". A missing or
    // non-object field gives an empty map.
    return value.keySet().associateWith { value.opt(it).toString() }
}

fun readBooleanMap(obj: JSONObject, name: String): Map<String, Boolean> {
    val value = obj.optJSONObject(name) ?: return emptyMap()
    // Any value that optBoolean cannot read as a boolean becomes false.
    return value.keySet().associateWith { value.optBoolean(it, false) }
}

/** An integer leaf at url, or null when it is missing or unreadable. */
fun readIntLeaf(url: String, idToken: String?): Int? =
    runCatching { getJson(url, idToken).trim().toIntOrNull() }.getOrNull()

/**
 * Absent text fields become empty strings. stringOrNull turns absent, JSON null and blank alike
 * into null for the image, cover and badge fields. verifiedUntil defaults to 0. customLinks is
 * read from an object, taking its children in the text order of their keys, or else from an array
 * in index order. Entries that are not objects are dropped in both cases.
 */
fun JSONObject.toRemoteUser(key: String): RemoteUser = RemoteUser(
    userKey = key,
    email = optString("email"),
    username = optString("username"),
    fullName = optString("fullName"),
    profileImage = stringOrNull("profileImage"),
    coverPhotoUrl = stringOrNull("coverPhotoUrl"),
    bio = optString("bio"),
    country = optString("country"),
    city = optString("city"),
    profession = optString("profession"),
    workplace = optString("workplace"),
    experience = optString("experience"),
    portfolioLink = optString("portfolioLink"),
    websiteLink = optString("websiteLink"),
    profileLink = optString("profileLink"),
    customLinks = (optJSONObject("customLinks")?.let { links -> links.keySet().sorted().mapNotNull { links.optJSONObject(it) } }
        ?: optJSONArray("customLinks")?.let { links -> (0 until links.length()).mapNotNull { links.optJSONObject(it) } }
        ?: emptyList()).map { RemoteLink(it.optString("name"), it.optString("url")) },
    interests = optString("interests"),
    study = optString("study"),
    phone = optString("phone"),
    countryCode = optString("countryCode"),
    phonePublic = optBoolean("phonePublic", false),
    emailPublic = optBoolean("emailPublic", false),
    gender = optString("gender"),
    dateOfBirth = optString("dateOfBirth"),
    accountType = optString("accountType"),
    status = optString("status"),
    verifiedBatch = stringOrNull("verifiedBatch"),
    verifiedUntil = optLong("verifiedUntil", 0L),
)

/** The profile fields that toRemoteUser reads; the key itself is the path, not a field. */
fun buildUserJson(user: RemoteUser): String = JSONObject().apply {
    // Optional fields that are null are written as JSON null, so the key is present, and
    // stringOrNull reads them back as null.
    put("email", user.email)
    put("username", user.username)
    put("fullName", user.fullName)
    put("profileImage", user.profileImage ?: JSONObject.NULL)
    put("coverPhotoUrl", user.coverPhotoUrl ?: JSONObject.NULL)
    put("bio", user.bio)
    put("country", user.country)
    put("city", user.city)
    put("profession", user.profession)
    put("workplace", user.workplace)
    put("experience", user.experience)
    put("portfolioLink", user.portfolioLink)
    put("websiteLink", user.websiteLink)
    put("profileLink", user.profileLink)
    // Links are written as an index-keyed object, {"0":{...},"1":{...}}, which toRemoteUser reads
    // back through its object branch.
    put("customLinks", JSONObject().also { links ->
        user.customLinks.forEachIndexed { idx, link -> links.put(idx.toString(), JSONObject().put("name", link.name).put("url", link.url)) }
    })
    put("interests", user.interests)
    put("study", user.study)
    put("phone", user.phone)
    put("countryCode", user.countryCode)
    put("phonePublic", user.phonePublic)
    put("emailPublic", user.emailPublic)
    put("gender", user.gender)
    put("dateOfBirth", user.dateOfBirth)
    put("accountType", user.accountType)
    put("status", user.status)
    put("verifiedBatch", user.verifiedBatch ?: JSONObject.NULL)
    put("verifiedUntil", user.verifiedUntil)
}.toString()

fun parseUsers(raw: String): List<RemoteUser> = raw.mapChildren { key, obj -> obj.toRemoteUser(key) }

/**
 * memberCount prefers the number of children in members, so {"a":true,"b":true} gives 2. An absent
 * or empty members object falls back to the stored memberCount, else 0. A blank type becomes chat.
 */
fun JSONObject.toRemoteGroup(groupId: String): RemoteGroup = RemoteGroup(
    groupId = groupId,
    name = optString("name"),
    photoUrl = stringOrNull("photoUrl"),
    description = optString("description"),
    type = optString("type").ifBlank { "chat" },
    memberCount = optJSONObject("members")?.length()?.takeIf { it > 0 } ?: optInt("memberCount", 0),
)

fun parseGroups(raw: String): List<RemoteGroup> = raw.mapChildren { key, obj -> obj.toRemoteGroup(key) }

/**
 * postId falls back to the child key, privacy to public, and backgroundStyle to -1. The list
 * fields go through readStringList: numeric keys sort by value and other keys come after in text
 * order, so {"10":"c","2":"b","x":"d"} gives b, c, d. commentCount counts the comments object's
 * children whenever that object exists, so an empty one gives 0 without reading commentCount.
 */
private fun JSONObject.toRemotePost(key: String): RemotePost = RemotePost(
    postId = optString("postId").ifBlank { key },
    userId = optString("userId"),
    content = optString("content"),
    timestamp = optLong("timestamp", 0L),
    mediaUrls = readStringList(this, "mediaUrls"),
    thumbnailUrls = readStringList(this, "thumbnailUrls"),
    mediaTypes = readStringList(this, "mediaTypes"),
    sharedPostId = stringOrNull("sharedPostId"),
    sharedFromUserId = stringOrNull("sharedFromUserId"),
    sharedFromName = stringOrNull("sharedFromName"),
    sharedFromImage = stringOrNull("sharedFromImage"),
    sharedPostContent = stringOrNull("sharedPostContent"),
    sharedMediaUrls = readStringList(this, "sharedMediaUrls"),
    sharedMediaTypes = readStringList(this, "sharedMediaTypes"),
    reactions = readStringMap(this, "reactions"),
    commentCount = optJSONObject("comments")?.length() ?: optInt("commentCount", 0),
    shareCount = optInt("shareCount", 0),
    viewCount = optLong("viewCount", 0L),
    authorName = optString("authorName"),
    authorImage = stringOrNull("authorImage"),
    authorVerifiedBadge = stringOrNull("authorVerifiedBadge"),
    authorVerifiedUntil = optLong("authorVerifiedUntil", 0L),
    groupId = stringOrNull("groupId"),
    privacy = optString("privacy").ifBlank { "public" },
    backgroundStyle = optInt("backgroundStyle", -1),
    textStyle = stringOrNull("textStyle"),
)

/** The posts under one node, keyed by post id; children that are not objects are skipped. */
fun String.parsePosts(): List<RemotePost> = mapChildren { key, obj -> obj.toRemotePost(key) }

/**
 * Same JvmName reason as parseJsonObjectOrNull: the extension and this function would otherwise
 * share one JVM signature.
 */
@JvmName("parsePostsOf")
fun parsePosts(raw: String): List<RemotePost> = raw.parsePosts()

/** The stored key is the comment's id, so reactions written under it reach the same node. */
fun parseComments(raw: String): List<RemoteComment> = raw.mapChildren { key, obj ->
    RemoteComment(
        commentId = key,
        userId = obj.optString("userId"),
        postId = obj.optString("postId"),
        postOwnerKey = obj.optString("postOwnerKey"),
        groupId = obj.stringOrNull("groupId"),
        text = obj.optString("text"),
        timestamp = obj.optLong("timestamp", 0L),
        likeCount = obj.optInt("likeCount", 0),
        parentCommentId = obj.stringOrNull("parentCommentId"),
        reactions = readStringMap(obj, "reactions"),
        reactionsCount = obj.optJSONObject("reactions")?.length() ?: 0,
        senderName = obj.stringOrNull("senderName"),
        senderAvatar = obj.stringOrNull("senderAvatar"),
        senderVerifiedBadge = obj.stringOrNull("senderVerifiedBadge"),
    )
}.sortedBy { it.timestamp }

/**
 * userId falls back to the owner's key and avatarUrl to the avatar field; type defaults to image.
 * isSeen reads meKey's flag in seenBy, and isMyStory holds exactly when the owner is meKey.
 */
fun JSONObject.toRemoteStory(storyKey: String, ownerKey: String, meKey: String): RemoteStory = RemoteStory(
    storyId = storyKey,
    userId = optString("userId").ifBlank { ownerKey },
    username = optString("username"),
    avatarUrl = stringOrNull("avatarUrl") ?: stringOrNull("avatar"),
    storyUrl = stringOrNull("storyUrl"),
    type = stringOrNull("type") ?: "image",
    textContent = stringOrNull("textContent"),
    backgroundColor = stringOrNull("backgroundColor"),
    musicUrl = stringOrNull("musicUrl"),
    musicTitle = stringOrNull("musicTitle"),
    timestamp = optLong("timestamp", 0L),
    isSeen = optJSONObject("seenBy")?.optBoolean(meKey, false) ?: false,
    isMyStory = ownerKey == meKey,
)

/**
 * requestId falls back to the child key, and a blank type becomes friend.
 */
fun JSONObject.toRemoteFriendRequest(key: String): RemoteFriendRequest = RemoteFriendRequest(
    requestId = optString("requestId").ifBlank { key },
    from = optString("from"),
    to = optString("to"),
    message = optString("message"),
    timestamp = optLong("timestamp", 0L),
    groupId = stringOrNull("groupId"),
    groupName = stringOrNull("groupName"),
    type = optString("type").ifBlank { "friend" },
    senderKey = stringOrNull("senderKey"),
    senderName = stringOrNull("senderName"),
    senderImage = stringOrNull("senderImage"),
)

/**
 * The read state comes from the field named read; the other optional text fields are null when
 * absent or blank.
 */
fun JSONObject.toRemoteInternalNotification(id: String): RemoteInternalNotification = RemoteInternalNotification(
    notificationId = id,
    type = optString("type"),
    senderId = stringOrNull("senderId"),
    senderName = stringOrNull("senderName"),
    senderPhoto = stringOrNull("senderPhoto"),
    postId = stringOrNull("postId"),
    postOwnerId = stringOrNull("postOwnerId"),
    groupId = stringOrNull("groupId"),
    storyId = stringOrNull("storyId"),
    commentId = stringOrNull("commentId"),
    title = stringOrNull("title"),
    text = stringOrNull("text"),
    timestamp = optLong("timestamp", 0L),
    isRead = optBoolean("read", false),
)

/** A database key for an email: lower case with dots as commas. */
fun emailToKey(email: String): String = email.trim().lowercase().replace('.', ',')

/** An identity answer (signUp, signInWithPassword, signInWithIdp) as a session. */
fun String.toAuthSession(email: String): AuthSession {
    // getString throws when idToken is missing, so an answer without a token fails here instead of
    // producing an empty session.
    val obj = JSONObject(this)
    // The answer's email wins over the argument, so a caller passing an empty email still gets one
    // whenever the answer has it.
    val address = obj.optString("email").ifBlank { email }
    return AuthSession(
        email = address,
        emailKey = emailToKey(address),
        idToken = obj.getString("idToken"),
        refreshToken = obj.optString("refreshToken"),
        localId = obj.stringOrNull("localId"),
        displayName = obj.stringOrNull("displayName"),
    )
}

/** A securetoken answer ({id_token, refresh_token, user_id}) applied to the session it refreshed. */
fun String.toRefreshedAuthSession(session: AuthSession): AuthSession {
    // id_token is required and getString throws without it.
    val obj = JSONObject(this)
    // A blank refresh_token or a missing user_id keeps the session's existing value; every other
    // field is copied unchanged.
    return session.copy(
        idToken = obj.getString("id_token"),
        refreshToken = obj.optString("refresh_token").ifBlank { session.refreshToken },
        localId = obj.stringOrNull("user_id") ?: session.localId,
    )
}
