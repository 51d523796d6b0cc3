/*
 * Posts the comment as JSON to the collection path derived from the comment, on the IO dispatcher,
 * and returns the response text from postJson.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteComment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FirebaseRestClient.addCommentTask(
    comment: RemoteComment,
    idToken: String?
): String = withContext(Dispatchers.IO) {
    postJson("${commentCollectionPath(comment)}.json", buildCommentJson(comment), idToken)
}
