/*
 * Records a follow in both directions, with targetKey under the user's Following and meKey under
 * the target's Followers.
 */
package com.peltarix.welnelio.composeapp.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun followUserTask(meKey: String, targetKey: String, idToken: String?): String = withContext(Dispatchers.IO) {
    val followingPath = "https://realtime-db.example/Following/$meKey/$targetKey.json"
    val followerPath = "https://realtime-db.example/Followers/$targetKey/$meKey.json"
    putJson(followingPath, "true", idToken)
    // Returns the second write's result.
    putJson(followerPath, "true", idToken)
}
