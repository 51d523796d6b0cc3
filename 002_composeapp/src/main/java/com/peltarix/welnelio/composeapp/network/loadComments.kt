/*
 * Fetches and parses the comments of one post from whichever node the post lives under.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteComment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadCommentsTask(
    postId: String,
    groupId: String?,
    postOwnerKey: String?,
    idToken: String?,
): List<RemoteComment> =
    withContext(Dispatchers.IO) {
        // groupId takes precedence over postOwnerKey, and with both blank the top-level Posts node
        // is used; groupId g1 reads Groups/g1/posts/<postId>/comments.
        val path =
            when {
                !groupId.isNullOrBlank() -> "https://realtime-db.example/Groups/$groupId/posts/$postId/comments.json"
                !postOwnerKey.isNullOrBlank() -> "https://realtime-db.example/Users/$postOwnerKey/posts/$postId/comments.json"
                else -> "https://realtime-db.example/Posts/$postId/comments.json"
            }
        val raw = getJson(path, idToken)
        parseComments(raw)
    }
