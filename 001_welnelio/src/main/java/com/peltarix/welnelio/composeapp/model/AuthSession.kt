/*
 * Holds one signed-in user's email and tokens, plus an optional local id and display name.
 */
package com.peltarix.welnelio.composeapp.model

data class AuthSession(
    val email: String,
    val emailKey: String,
    val idToken: String,
    val refreshToken: String,
    val localId: String? = null,
    val displayName: String? = null
)
