/*
 * Requests a password-reset email while holding the busy flag, and reports the outcome through the
 * shared message state.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

import com.peltarix.welnelio.composeapp.network.FirebaseRestClient

/** Performs a password-reset email request and updates [isBusy] / [errorMessage]. */
internal class PasswordResetAction(
    private val client: FirebaseRestClient,
    private val email: String,
    private val isBusy: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
) {
    suspend fun perform() {
        isBusy.value = true; errorMessage.value = null
        try {
            client.sendPasswordReset(email)
            // Success is also shown through errorMessage, so that slot carries this confirmation
            // text, not just errors.
            errorMessage.value = "Password reset email sent"
        } catch (e: Exception) {
            // An exception with a null message falls back to the fixed text.
            errorMessage.value = e.message ?: "Reset failed"
        } finally {
            // Runs even when the request throws, so the busy flag is always cleared.
            isBusy.value = false
        }
    }
}
