package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteGroup

internal suspend fun loadGroupsTask(idToken: String?): List<RemoteGroup> {
    // Exceptions from getJson or parseGroups are not caught here and reach the caller.
    val text = getJson(
        path = "https://chat-database.example/Groups.json",
        idToken = idToken
    )
    return parseGroups(text)
}
