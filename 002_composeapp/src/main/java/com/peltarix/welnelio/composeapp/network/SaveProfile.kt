package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteUser

internal suspend fun saveProfileTask(
    emailKey: String,
    idToken: String?,
    profile: RemoteUser
): String {
    // PATCH writes the profile fields of the Users entry for emailKey and keeps its other
    // children (posts, joined groups), which a whole-entry PUT would delete.
    return patchJson(
        url = "https://chat-db.example/Users/$emailKey.json",
        bodyJson = buildUserJson(profile),
        idToken = idToken
    )
}
