/*
 * Turns the app's remote model objects into JSON text by building strings by hand, and also makes
 * group ids and a Google sign-in request body. Each builder writes its keys in a fixed order. The
 * model string fields pass through jsonString, and an absent nullable string becomes the bare
 * literal null. Lists are written as objects keyed by element index, either through
 * buildIndexedObject or through inline loops of the same shape. Numbers and booleans are appended
 * in their Kotlin toString form. The functions share no state and can be called in any order.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.currentTimeMillis
import com.peltarix.welnelio.composeapp.model.RemoteComment
import com.peltarix.welnelio.composeapp.model.RemoteFriendRequest
import com.peltarix.welnelio.composeapp.model.RemoteGroup
import com.peltarix.welnelio.composeapp.model.RemoteInternalNotification
import com.peltarix.welnelio.composeapp.model.RemoteMessage
import com.peltarix.welnelio.composeapp.model.RemotePost
import com.peltarix.welnelio.composeapp.model.RemoteStory
import kotlin.random.Random

/**
 * Keys are written in a fixed order. imageUrls goes through buildIndexedObject, so ["a","b"]
 * becomes {"0":"a","1":"b"} and an empty list becomes {}.
 */
fun buildMessageJson(message: RemoteMessage): String = buildString {
    append('{')
    append("\"id\":").append(jsonString(message.id))
    append(",\"sender\":").append(jsonString(message.sender))
    append(",\"senderName\":").append(message.senderName?.let { jsonString(it) } ?: "null")
    append(",\"senderAvatar\":").append(message.senderAvatar?.let { jsonString(it) } ?: "null")
    append(",\"senderVerifiedBadge\":").append(message.senderVerifiedBadge?.let { jsonString(it) } ?: "null")
    append(",\"text\":").append(jsonString(message.text))
    // timestamp, voiceDuration, isSystemMessage and editedAt are appended unquoted, so each
    // appears in its toString form rather than as a JSON string.
    append(",\"timestamp\":").append(message.timestamp)
    append(",\"imageUrls\":").append(buildIndexedObject(message.imageUrls))
    append(",\"fileUrl\":").append(message.fileUrl?.let { jsonString(it) } ?: "null")
    append(",\"fileName\":").append(message.fileName?.let { jsonString(it) } ?: "null")
    append(",\"voiceUrl\":").append(message.voiceUrl?.let { jsonString(it) } ?: "null")
    append(",\"voiceDuration\":").append(message.voiceDuration)
    append(",\"sharedPostId\":").append(message.sharedPostId?.let { jsonString(it) } ?: "null")
    append(",\"sharedPostAuthorId\":").append(message.sharedPostAuthorId?.let { jsonString(it) } ?: "null")
    append(",\"sharedPostContent\":").append(message.sharedPostContent?.let { jsonString(it) } ?: "null")
    append(",\"sharedPostImageUrl\":").append(message.sharedPostImageUrl?.let { jsonString(it) } ?: "null")
    append(",\"replyToId\":").append(message.replyToId?.let { jsonString(it) } ?: "null")
    append(",\"replyToSender\":").append(message.replyToSender?.let { jsonString(it) } ?: "null")
    append(",\"replyToText\":").append(message.replyToText?.let { jsonString(it) } ?: "null")
    // The inline loop writes a comma only before the second and later entries. For example, a map
    // {u1=like, u2=love} becomes {"u1":"like","u2":"love"}, and an empty map becomes {}. Map keys
    // are unique, so the object never repeats a key.
    append(",\"reactions\":").append(buildString {
        append('{')
        message.reactions.entries.forEachIndexed { idx, (userId, reaction) ->
            if (idx > 0) append(',')
            append(jsonString(userId)).append(':').append(jsonString(reaction))
        }
        append('}')
    })
    // The readBy values are appended without quotes, so they come out as JSON booleans, for
    // example {"u1":true}.
    append(",\"readBy\":").append(buildString {
        append('{')
        message.readBy.entries.forEachIndexed { idx, (userId, isRead) ->
            if (idx > 0) append(',')
            append(jsonString(userId)).append(':').append(isRead)
        }
        append('}')
    })
    append(",\"isSystemMessage\":").append(message.isSystemMessage)
    append(",\"editedAt\":").append(message.editedAt)
    append('}')
}

/**
 * adminKey comes from the caller rather than from the group. ifBlank replaces both an empty type
 * and a whitespace-only type with "chat".
 */
fun buildGroupJson(group: RemoteGroup, adminKey: String): String = buildString {
    append('{')
    append("\"groupId\":").append(jsonString(group.groupId))
    append(",\"name\":").append(jsonString(group.name))
    append(",\"photoUrl\":").append(group.photoUrl?.let { jsonString(it) } ?: "null")
    append(",\"description\":").append(jsonString(group.description))
    append(",\"type\":").append(jsonString(group.type.ifBlank { "chat" }))
    append(",\"adminKey\":").append(jsonString(adminKey))
    append(",\"memberCount\":").append(group.memberCount)
    append('}')
}

/**
 * type, message, from and to are always quoted. The optional group and sender fields fall back to
 * the null literal.
 */
fun buildFriendRequestJson(request: RemoteFriendRequest): String = buildString {
    append('{')
    append("\"requestId\":").append(jsonString(request.requestId))
    append(",\"from\":").append(jsonString(request.from))
    append(",\"to\":").append(jsonString(request.to))
    append(",\"message\":").append(jsonString(request.message))
    append(",\"timestamp\":").append(request.timestamp)
    append(",\"groupId\":").append(request.groupId?.let { jsonString(it) } ?: "null")
    append(",\"groupName\":").append(request.groupName?.let { jsonString(it) } ?: "null")
    append(",\"type\":").append(jsonString(request.type))
    append(",\"senderKey\":").append(request.senderKey?.let { jsonString(it) } ?: "null")
    append(",\"senderName\":").append(request.senderName?.let { jsonString(it) } ?: "null")
    append(",\"senderImage\":").append(request.senderImage?.let { jsonString(it) } ?: "null")
    append('}')
}

/**
 * The isRead property is written under the key "read", so code that reads this JSON must look for
 * "read".
 */
fun buildInternalNotificationJson(notification: RemoteInternalNotification): String = buildString {
    append('{')
    append("\"notificationId\":").append(jsonString(notification.notificationId))
    append(",\"type\":").append(jsonString(notification.type))
    append(",\"senderId\":").append(notification.senderId?.let { jsonString(it) } ?: "null")
    append(",\"senderName\":").append(notification.senderName?.let { jsonString(it) } ?: "null")
    append(",\"senderPhoto\":").append(notification.senderPhoto?.let { jsonString(it) } ?: "null")
    append(",\"postId\":").append(notification.postId?.let { jsonString(it) } ?: "null")
    append(",\"postOwnerId\":").append(notification.postOwnerId?.let { jsonString(it) } ?: "null")
    append(",\"groupId\":").append(notification.groupId?.let { jsonString(it) } ?: "null")
    append(",\"storyId\":").append(notification.storyId?.let { jsonString(it) } ?: "null")
    append(",\"commentId\":").append(notification.commentId?.let { jsonString(it) } ?: "null")
    append(",\"title\":").append(notification.title?.let { jsonString(it) } ?: "null")
    append(",\"text\":").append(notification.text?.let { jsonString(it) } ?: "null")
    append(",\"timestamp\":").append(notification.timestamp)
    append(",\"read\":").append(notification.isRead)
    append('}')
}

/**
 * Random.nextInt(1000, 9999) excludes its upper bound, so the suffix is in 1000..9998, giving ids
 * like "grp_<millis>_4821". Two ids made in the same millisecond are the same only when the random
 * suffixes also match.
 */
fun generateGroupId(): String = "grp_${currentTimeMillis()}_${Random.nextInt(1000, 9999)}"

/**
 * postOwnerKey defaults to null. The key is omitted entirely unless it is non-blank, instead of
 * being written as null.
 */
fun buildPostJson(post: RemotePost, postOwnerKey: String? = null): String = buildString {
    append('{')
    append("\"postId\":").append(jsonString(post.postId))
    append(",\"userId\":").append(jsonString(post.userId))
    append(",\"content\":").append(jsonString(post.content))
    append(",\"timestamp\":").append(post.timestamp)
    // mediaUrls, thumbnailUrls and mediaTypes are each encoded on their own as index-keyed
    // objects. Any pairing between them rests on the index keys; nothing here checks that the
    // lists have the same size.
    append(",\"mediaUrls\":").append(buildString {
        append('{')
        post.mediaUrls.forEachIndexed { idx, url ->
            if (idx > 0) append(',')
            append(jsonString(idx.toString())).append(':').append(jsonString(url))
        }
        append('}')
    })
    append(",\"thumbnailUrls\":").append(buildString {
        append('{')
        post.thumbnailUrls.forEachIndexed { idx, url ->
            if (idx > 0) append(',')
            append(jsonString(idx.toString())).append(':').append(jsonString(url))
        }
        append('}')
    })
    append(",\"mediaTypes\":").append(buildString {
        append('{')
        post.mediaTypes.forEachIndexed { idx, type ->
            if (idx > 0) append(',')
            append(jsonString(idx.toString())).append(':').append(jsonString(type))
        }
        append('}')
    })
    append(",\"sharedPostId\":").append(post.sharedPostId?.let { jsonString(it) } ?: "null")
    append(",\"sharedFromUserId\":").append(post.sharedFromUserId?.let { jsonString(it) } ?: "null")
    append(",\"sharedFromName\":").append(post.sharedFromName?.let { jsonString(it) } ?: "null")
    append(",\"sharedFromImage\":").append(post.sharedFromImage?.let { jsonString(it) } ?: "null")
    append(",\"sharedPostContent\":").append(post.sharedPostContent?.let { jsonString(it) } ?: "null")
    append(",\"sharedMediaUrls\":").append(buildIndexedObject(post.sharedMediaUrls))
    append(",\"sharedMediaTypes\":").append(buildIndexedObject(post.sharedMediaTypes))
    // reactions is always written as an empty object, whatever the post holds. The counters that
    // follow are copied from the post unquoted.
    append(",\"reactions\":{}")
    append(",\"commentCount\":").append(post.commentCount)
    append(",\"shareCount\":").append(post.shareCount)
    append(",\"viewCount\":").append(post.viewCount)
    append(",\"authorName\":").append(jsonString(post.authorName))
    append(",\"authorImage\":").append(post.authorImage?.let { jsonString(it) } ?: "null")
    append(",\"authorVerifiedBadge\":").append(post.authorVerifiedBadge?.let { jsonString(it) } ?: "null")
    append(",\"authorVerifiedUntil\":").append(post.authorVerifiedUntil)
    append(",\"groupId\":").append(post.groupId?.let { jsonString(it) } ?: "null")
    append(",\"privacy\":").append(jsonString(post.privacy))
    // backgroundStyle is appended in its toString form without quotes, unlike textStyle, which is
    // quoted when present.
    append(",\"backgroundStyle\":").append(post.backgroundStyle)
    append(",\"textStyle\":").append(post.textStyle?.let { jsonString(it) } ?: "null")
    if (!postOwnerKey.isNullOrBlank()) {
        append(",\"postOwnerKey\":").append(jsonString(postOwnerKey))
    }
    append('}')
}

/**
 * The story type falls back to "image" only when it is null. An empty string is kept as it is.
 */
fun buildStoryJson(story: RemoteStory): String = buildString {
    append('{')
    append("\"storyId\":").append(jsonString(story.storyId))
    append(",\"userId\":").append(jsonString(story.userId))
    append(",\"username\":").append(jsonString(story.username))
    // The same avatarUrl value is written under both "avatar" and "avatarUrl", so readers of
    // either key find it.
    append(",\"avatar\":").append(story.avatarUrl?.let { jsonString(it) } ?: "null")
    append(",\"avatarUrl\":").append(story.avatarUrl?.let { jsonString(it) } ?: "null")
    append(",\"storyUrl\":").append(story.storyUrl?.let { jsonString(it) } ?: "null")
    append(",\"type\":").append(jsonString(story.type ?: "image"))
    append(",\"textContent\":").append(story.textContent?.let { jsonString(it) } ?: "null")
    append(",\"backgroundColor\":").append(story.backgroundColor?.let { jsonString(it) } ?: "null")
    append(",\"musicUrl\":").append(story.musicUrl?.let { jsonString(it) } ?: "null")
    append(",\"musicTitle\":").append(story.musicTitle?.let { jsonString(it) } ?: "null")
    append(",\"timestamp\":").append(story.timestamp)
    // isSeen is written under the key "seen".
    append(",\"seen\":").append(story.isSeen)
    append('}')
}

/**
 * Unlike buildPostJson, postOwnerKey is always present here and always quoted.
 */
fun buildCommentJson(comment: RemoteComment): String = buildString {
    append('{')
    append("\"commentId\":").append(jsonString(comment.commentId))
    append(",\"userId\":").append(jsonString(comment.userId))
    append(",\"postId\":").append(jsonString(comment.postId))
    append(",\"postOwnerKey\":").append(jsonString(comment.postOwnerKey))
    append(",\"groupId\":").append(comment.groupId?.let { jsonString(it) } ?: "null")
    append(",\"text\":").append(jsonString(comment.text))
    append(",\"timestamp\":").append(comment.timestamp)
    append(",\"likeCount\":").append(comment.likeCount)
    append(",\"parentCommentId\":").append(comment.parentCommentId?.let { jsonString(it) } ?: "null")
    append(",\"reactions\":").append(buildString {
        append('{')
        comment.reactions.entries.forEachIndexed { idx, (userId, reaction) ->
            if (idx > 0) append(',')
            // Each reaction value is turned into text with toString and then quoted, so the result
            // is always a JSON string whatever the value's type.
            append(jsonString(userId)).append(':').append(jsonString(reaction.toString()))
        }
        append('}')
    })
    // reactionsCount is copied from the comment as it is. It is not derived from the size of the
    // reactions map written just above.
    append(",\"reactionsCount\":").append(comment.reactionsCount)
    append(",\"senderName\":").append(comment.senderName?.let { jsonString(it) } ?: "null")
    append(",\"senderAvatar\":").append(comment.senderAvatar?.let { jsonString(it) } ?: "null")
    append(",\"senderVerifiedBadge\":").append(comment.senderVerifiedBadge?.let { jsonString(it) } ?: "null")
    append('}')
}

// Quotes and escapes a value as a JSON string literal; null becomes an empty string.
fun jsonString(value: String?): String {
    val text = value ?: ""
    // text.length + 8 is only a starting capacity. The builder grows when escapes add extra
    // characters.
    val escaped = buildString(text.length + 8) {
        text.forEach { ch ->
            when (ch) {
                '\\' -> append("\\\\")
                '"' -> append("\\\"")
                '\b' -> append("\\b")
                '\u000C' -> append("\\f")
                '\n' -> append("\\n")
                '\r' -> append("\\r")
                '\t' -> append("\\t")
                else -> {
                    if (ch.code < 0x20) {
                        append("\\u")
                            .append(ch.code.toString(16).padStart(4, '0'))
                    } else {
                        // Characters from 0x20 up, including non-ASCII ones, are copied as they
                        // are, so the output is Unicode text rather than pure ASCII.
                        append(ch)
                    }
                }
            }
        }
    }
    // The escaped body is wrapped in double quotes, so callers append the result directly as a
    // JSON value.
    return "\"" + escaped + "\""
}

// Encodes a list as a JSON object keyed by element index.
fun buildIndexedObject(values: List<String>): String = buildString {
    append('{')
    values.forEachIndexed { idx, value ->
        if (idx > 0) append(',')
        // The keys are the index strings, so a reader gets a JSON object, not an array. For
        // example, ["x","y"] becomes {"0":"x","1":"y"}.
        append(jsonString(idx.toString())).append(':').append(jsonString(value))
    }
    append('}')
}

/**
 * Builds the body of an identity-provider sign-in request. The provider token is sent inside a
 * form-style postBody string.
 */
fun buildGoogleSignInIdpJson(token: String): String {
    // A JWT id token contains at least two dots; anything else is sent as an access token.
    val dotCount = token.count { it == '.' }
    // For example, "a.b.c" has two dots and is labelled id_token, while a token with no dots is
    // labelled access_token.
    val tokenKey = if (dotCount >= 2) "id_token" else "access_token"
    return buildString {
        append('{')
        // The whole form string, for example "id_token=a.b.c&providerId=google.com", is passed
        // through jsonString. Any quotes or backslashes in the token are escaped at the JSON
        // level, but the form string itself is not URL-encoded.
        append("\"postBody\":").append(jsonString("$tokenKey=$token&providerId=google.com"))
        // requestUri is a fixed literal appended without escaping. The two flags that follow ask
        // the service to return a session token and the provider credential.
        append(",\"requestUri\":\"http://localhost\"")
        append(",\"returnSecureToken\":true")
        append(",\"returnIdpCredential\":true")
        append('}')
    }
}
