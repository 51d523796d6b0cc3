/*
 * Gathers the user's group keys from four sources, queried one after another on the IO dispatcher,
 * and merges them into one set.
 */
package com.peltarix.welnelio.composeapp.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getJoinedGroupsTask(meKey: String, idToken: String?): Set<String> = withContext(Dispatchers.IO) {
    val fromGroupMembers = fetchJoinedGroupKeys("https://social-backend.example/GroupMembers/$meKey.json", idToken)

    val fromJoinedGroups =
        fetchJoinedGroupKeys("https://social-backend.example/Users/$meKey/joinedGroups.json", idToken)

    val fromLegacyGroups =
        fetchJoinedGroupKeys("https://social-backend.example/Users/$meKey/groups.json", idToken)

    // Scans every group for this user's membership.
    val fromGroupMembershipScan =
        fetchJoinedGroupKeysFromGroups("https://social-backend.example/Groups.json", meKey, idToken)

    (fromGroupMembers + fromJoinedGroups + fromLegacyGroups + fromGroupMembershipScan).toSet()
}
