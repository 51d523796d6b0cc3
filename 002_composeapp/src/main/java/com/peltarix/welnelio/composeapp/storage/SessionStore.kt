/*
 * Saves the signed-in session as one JSON file, reads it back on start and deletes it on sign-out.
 */
package com.peltarix.welnelio.composeapp.storage

import com.peltarix.welnelio.composeapp.model.AuthSession
import java.io.File
import org.json.JSONObject

/** The signed-in session, kept in ~/.hamamah-wave/session.json so the next start skips Login. */
object SessionStore {
    /**
     * A getter, so each use builds a fresh File from BaseDir.
     */
    private val sessionFile get() = File(BaseDir, "session.json")

    fun saveAuthSession(session: AuthSession) {
        BaseDir.mkdirs()
        // putOpt skips a null localId or displayName, so that key is absent rather than null.
        sessionFile.writeText(
            JSONObject()
                .put("email", session.email)
                .put("emailKey", session.emailKey)
                .put("idToken", session.idToken)
                .put("refreshToken", session.refreshToken)
                .putOpt("localId", session.localId)
                .putOpt("displayName", session.displayName)
                .toString()
        )
    }

    /** Null when nothing is saved or the file cannot be read. */
    fun loadAuthSession(): AuthSession? = runCatching {
        // A missing required field throws and gives null; an absent or blank optional field comes
        // back null, so an empty display name never round trips.
        val obj = JSONObject(sessionFile.readText())
        AuthSession(
            email = obj.getString("email"),
            emailKey = obj.getString("emailKey"),
            idToken = obj.getString("idToken"),
            refreshToken = obj.getString("refreshToken"),
            localId = obj.optString("localId").ifBlank { null },
            displayName = obj.optString("displayName").ifBlank { null },
        )
    }.getOrNull()

    fun clearAuthSession() {
        // delete returns false when there is no file, and that result is ignored.
        sessionFile.delete()
    }
}
