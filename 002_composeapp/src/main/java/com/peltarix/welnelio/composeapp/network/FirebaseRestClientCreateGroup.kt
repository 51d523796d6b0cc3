/*
 * Creates a chat group over REST on the IO dispatcher and registers the creator as its first
 * member.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun createGroupTask(
    meKey: String,
    idToken: String?,
    name: String,
    description: String
): RemoteGroup = withContext(Dispatchers.IO) {
    val groupId = generateGroupId()
    val group = RemoteGroup(
        groupId,
        name,
        null,
        description,
        "chat",
        1
    )

    val groupJson = buildGroupJson(group, meKey)
    putJson("https://realtime-db.example/Groups/$groupId.json", groupJson, idToken)
    // Membership is recorded in four places, including both directions under GroupMembers, and
    // each write starts only after the previous one returns, so a throwing call leaves the later
    // ones unwritten.
    putJson("https://realtime-db.example/Groups/$groupId/members/$meKey.json", "true", idToken)
    putJson("https://realtime-db.example/Users/$meKey/joinedGroups/$groupId.json", "true", idToken)
    putJson("https://realtime-db.example/GroupMembers/$groupId/$meKey.json", "true", idToken)
    putJson("https://realtime-db.example/GroupMembers/$meKey/$groupId.json", "true", idToken)

    // Returns the locally built group, not anything read back from the server.
    group
}
