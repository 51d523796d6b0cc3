/*
 * Calls the named cloud function by POSTing the body with the token on the IO dispatcher, and
 * returns the response string.
 */
package com.peltarix.welnelio.composeapp.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FirebaseRestClient.callFunctionTask(
    functionName: String,
    body: String,
    idToken: String?
): String = withContext(Dispatchers.IO) {
    postFunctionJson("https://cloud-endpoints.example/$functionName", body, idToken)
}
