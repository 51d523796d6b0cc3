/*
 * Remembers one signed-in account; notifications default to on.
 */
package com.peltarix.welnelio.composeapp.model

data class SavedAccount(
    val email: String,
    val userId: String,
    val name: String,
    val avatar: String? = null,
    val notificationsEnabled: Boolean = true,
)
