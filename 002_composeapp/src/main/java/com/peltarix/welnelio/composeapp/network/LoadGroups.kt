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

/** The keys under the group's members; empty when it has none. */
internal fun loadGroupMembersTask(groupId: String, idToken: String?): Set<String> =
    getJson("https://chat-database.example/Groups/$groupId/members.json", idToken).toJsonObjectOrNull()?.keySet().orEmpty()
