/*
 * Keeps each account's ride mode as a small text file under the user's home folder, one file per
 * normalized key. Loading and clearing swallow errors, while saving lets them reach the caller.
 */
package com.peltarix.welnelio.composeapp.ride

import java.io.File

/**
 * Uses the working directory when the home property is missing.
 */
private val BaseDir = File(System.getProperty("user.home") ?: ".", ".hamamah-wave")

private val ModeDir = File(BaseDir, "ride-mode")

private fun modeFile(accountKey: String) = File(ModeDir, "${normalizeRideModeAccountKey(accountKey)}.txt")

object RideModeStore {
    fun loadRideMode(accountKey: String): RideMode? {
        val file = modeFile(accountKey)
        // Returns null when the file is absent, or when reading or parsing throws.
        return runCatching {
            if (!file.exists()) null else RideMode.fromWireValue(file.readText())
        }.getOrNull()
    }

    fun saveRideMode(accountKey: String, mode: RideMode) {
        // Creates the folder first, because writeText fails when the parent directory is missing.
        ModeDir.mkdirs()
        modeFile(accountKey).writeText(mode.wireValue)
    }

    fun clearRideMode(accountKey: String) {
        runCatching {
            val file = modeFile(accountKey)
            if (file.exists()) file.delete()
        }
    }
}
