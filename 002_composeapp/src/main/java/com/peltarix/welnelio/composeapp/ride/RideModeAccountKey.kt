/*
 * Turns an account key into a lowercase, file-safe name, so " Bob@X " becomes "bob_x", and blank
 * input becomes "anonymous".
 */
package com.peltarix.welnelio.composeapp.ride

fun normalizeRideModeAccountKey(accountKey: String): String =
    accountKey.trim()
        .lowercase()
        .replace(Regex("[^a-z0-9._-]"), "_")
        .ifBlank { "anonymous" }
