/*
 * Expands identifiers into letter-case and dot/comma spelling variants, so that differently stored
 * forms of one id still match. Own keys come from session and profile fields, and
 * matchesChatIdentity expands a probe the same way and reports any overlap.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteUser

import java.util.Locale

internal fun buildOwnChatIdentityKeys(
    session: AuthSession?,
    currentProfile: RemoteUser? = null
): Set<String> {
    return buildChatIdentityCandidates(
        session?.emailKey,
        session?.email,
        session?.localId,
        currentProfile?.userKey
    )
}

internal fun buildChatIdentityCandidates(vararg rawValues: String?): Set<String> {
    val keys = linkedSetOf<String>()
    rawValues.forEach { raw ->
        val value = raw?.trim().orEmpty()
        if (value.isBlank()) return@forEach
        val lower = value.lowercase(Locale.ROOT)
        val commaEmail = lower.replace('.', ',')
        val dotEmail = lower.replace(',', '.')
        val rawComma = value.replace('.', ',')
        val rawDot = value.replace(',', '.')
        listOf(value, lower, commaEmail, dotEmail, rawComma, rawDot)
            .filter { it.isNotBlank() }
            .forEach(keys::add)
    }
    return keys
}

internal fun matchesChatIdentity(value: String?, candidates: Set<String>): Boolean {
    val probe = value?.trim().orEmpty()
    // A blank probe or an empty candidate set never matches.
    if (probe.isBlank() || candidates.isEmpty()) return false
    val probeVariants = buildChatIdentityCandidates(probe)
    return candidates.any { it in probeVariants }
}
