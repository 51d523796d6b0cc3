/*
 * Private suspend wrapper that runs loadGroupPostsTask inside a coroutineScope and returns its
 * posts.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemotePost
import kotlinx.coroutines.coroutineScope

private suspend fun loadGroupPosts(
    groupIds: Set<String>,
    idToken: String?,
    limitPerGroup: Int
): List<RemotePost> = coroutineScope {
    loadGroupPostsTask(groupIds, idToken, limitPerGroup)
}
