/*
 * Asks the identity toolkit to send a password-reset email, with the address escaped into a
 * hand-built JSON body.
 */
package com.peltarix.welnelio.composeapp.network

internal suspend fun sendPasswordResetTask(email: String): String {
    val bodyJson = """{"requestType":"PASSWORD_RESET","email":"${email.escapeJsonText()}"}"""
    return postJson(
        url = "https://identitytoolkit.googleapis.com/v1/accounts:sendOobCode?key=YOUR_FIREBASE_API_KEY",
        bodyJson = bodyJson
    )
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
