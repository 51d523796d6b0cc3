/*
 * Writes and reads one account's own profile snapshot as a single JSON file, rewritten whole on
 * each save; a load rebuilds the snapshot or gives null.
 */
package com.peltarix.welnelio.composeapp.storage

import com.peltarix.welnelio.composeapp.network.buildUserJson
import com.peltarix.welnelio.composeapp.network.readStringList
import com.peltarix.welnelio.composeapp.network.toRemoteUser
import com.peltarix.welnelio.composeapp.ride.normalizeRideModeAccountKey
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/** The own profile snapshot per account, in ~/.hamamah-wave/profiles/<account>.json. */
object ProfileCacheStore {
    private fun file(accountKey: String) = File(File(BaseDir, "profiles"), "${normalizeRideModeAccountKey(accountKey)}.json")

    /**
     * userKey is stored beside the profile object because loading passes it to toRemoteUser as the
     * key.
     */
    fun saveCachedProfile(accountKey: String, snapshot: CachedProfileSnapshot) {
        val target = file(accountKey)
        // Creates the profiles folder on first use; writeText then replaces any earlier snapshot
        // for the account.
        target.parentFile.mkdirs()
        target.writeText(
            JSONObject()
                .put("userKey", snapshot.profile.userKey)
                .put("profile", JSONObject(buildUserJson(snapshot.profile)))
                .put("postCount", snapshot.postCount)
                .put("friendCount", snapshot.friendCount)
                .put("followerCount", snapshot.followerCount)
                .put("followingCount", snapshot.followingCount)
                .put("updatedAt", snapshot.updatedAt)
                .put("skillPostIds", JSONArray(snapshot.skillPostIds))
                .put("pinnedPostIds", JSONArray(snapshot.pinnedPostIds))
                .toString()
        )
    }

    /** Null when no snapshot is kept for the account or it cannot be read. */
    fun loadCachedProfile(accountKey: String): CachedProfileSnapshot? = runCatching {
        // A missing file, bad JSON, or an absent profile or userKey throws inside runCatching and
        // yields null; missing counts and a missing updatedAt read as 0.
        val obj = JSONObject(file(accountKey).readText())
        CachedProfileSnapshot(
            profile = obj.getJSONObject("profile").toRemoteUser(obj.getString("userKey")),
            postCount = obj.optInt("postCount"),
            friendCount = obj.optInt("friendCount"),
            followerCount = obj.optInt("followerCount"),
            followingCount = obj.optInt("followingCount"),
            updatedAt = obj.optLong("updatedAt"),
            skillPostIds = readStringList(obj, "skillPostIds"),
            pinnedPostIds = readStringList(obj, "pinnedPostIds"),
        )
    }.getOrNull()
}
