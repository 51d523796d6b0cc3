/*
 * Exchanges the session's refresh token for new tokens at the secure-token endpoint, then builds
 * the refreshed session from that response and the old session.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.AuthSession

internal suspend fun refreshSessionTask(session: AuthSession): AuthSession {
    val refreshBody = "grant_type=refresh_token&refresh_token=${session.refreshToken}"
    // The body is form-encoded rather than JSON, so contentType is set to match it.
    val response = postJson(
        url = "https://securetoken.googleapis.com/v1/token?key=YOUR_FIREBASE_API_KEY",
        bodyJson = refreshBody,
        contentType = "application/x-www-form-urlencoded"
    )
    return response.toRefreshedAuthSession(session)
}
