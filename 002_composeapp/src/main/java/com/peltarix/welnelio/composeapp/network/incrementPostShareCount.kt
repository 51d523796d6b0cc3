/*
 * Increments a post's share counter in every database location that may hold a copy of the post,
 * on the IO dispatcher.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemotePost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun incrementPostShareCountTask(post: RemotePost, idToken: String?) {
    withContext(Dispatchers.IO) {
        // The group copy is listed only for a non-blank groupId, the two user copies only for a
        // non-blank userId; the global copy is always listed.
        val paths = buildList {
            post.groupId?.takeIf { it.isNotBlank() }?.let { add("https://realtime-db.example/Groups/$it/posts/${post.postId}/shareCount.json") }
            post.userId.takeIf { it.isNotBlank() }?.let { uid ->
                add("https://realtime-db.example/Users/$uid/posts/${post.postId}/shareCount.json")
                add("https://realtime-db.example/Posts/$uid/${post.postId}/shareCount.json")
            }
            add("https://realtime-db.example/GlobalPosts/${post.postId}/shareCount.json")
        }
        // The first readable copy of the counter wins; every copy is then overwritten with the incremented value.
        var current = paths.firstNotNullOfOrNull { path -> readIntLeaf(path, idToken) } ?: post.shareCount
        current += 1
        paths.forEach { path -> putJson(path, current.toString(), idToken) }
    }
}
