package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteUser

internal suspend fun saveProfileTask(
    emailKey: String,
    idToken: String?,
    profile: RemoteUser
): String {
    // PUT writes the whole Users entry for emailKey from the built profile JSON.
    return putJson(
        url = "https://chat-db.example/Users/$emailKey.json",
        bodyJson = buildUserJson(profile),
        idToken = idToken
    )
}
