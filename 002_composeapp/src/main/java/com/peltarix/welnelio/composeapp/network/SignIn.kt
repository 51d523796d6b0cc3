/*
 * Signs in with email and password at the identity toolkit, escaping both values into a hand-built
 * JSON body, then turns the response into a session together with the email.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.AuthSession

internal suspend fun signInTask(email: String, password: String): AuthSession {
    // returnSecureToken true asks for the ID and refresh tokens in the response.
    val bodyJson = """{"email":"${email.escapeJsonText()}","password":"${password.escapeJsonText()}","returnSecureToken":true}"""
    val response = postJson(
        url = "https://identitytoolkit.googleapis.com/v1/accounts:signInWithPassword?key=YOUR_FIREBASE_API_KEY",
        bodyJson = bodyJson
    )
    return response.toAuthSession(email)
}

// Escapes text for use inside a JSON string literal.
private fun String.escapeJsonText(): String = buildString {
    for (ch in this@escapeJsonText) {
        when {
            ch == '"' -> append("\\\"")
            ch == '\\' -> append("\\\\")
            ch < ' ' -> append("\\u%04x".format(ch.code))
            else -> append(ch)
        }
    }
}
