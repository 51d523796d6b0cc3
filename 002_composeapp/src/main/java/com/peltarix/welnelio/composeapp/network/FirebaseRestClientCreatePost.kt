/*
 * Writes one post's JSON under the author's user record, the per-author Posts tree and
 * GlobalPosts, then also under its group if it has one.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemotePost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun createPostTask(
    emailKey: String,
    idToken: String?,
    post: RemotePost
): String? = withContext(Dispatchers.IO) {
    val postJson = buildPostJson(post)
    val userPath = "https://realtime-db.example/Users/$emailKey/posts/${post.postId}.json"
    val postsPath = "https://realtime-db.example/Posts/$emailKey/${post.postId}.json"
    val globalPath = "https://realtime-db.example/GlobalPosts/${post.postId}.json"
    putJson(userPath, postJson, idToken)
    putJson(postsPath, postJson, idToken)
    putJson(globalPath, postJson, idToken)
    // A null or blank groupId returns null here, so only group posts yield putJson's result.
    val gid = post.groupId?.takeIf { it.isNotBlank() } ?: return@withContext null
    val groupPath = "https://realtime-db.example/Groups/$gid/posts/${post.postId}.json"
    putJson(groupPath, postJson, idToken)
}
