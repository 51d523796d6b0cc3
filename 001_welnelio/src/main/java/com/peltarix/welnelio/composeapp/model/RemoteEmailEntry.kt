/*
 * Holds one email record: sender, recipient, subject, body, read and starred flags, timestamp and
 * a folder that defaults to inbox.
 */
package com.peltarix.welnelio.composeapp.model

data class RemoteEmailEntry(
    val emailId: String = "",
    val from: String = "",
    val to: String = "",
    val subject: String = "",
    val body: String = "",
    val date: String? = null,
    val isRead: Boolean = false,
    val isStarred: Boolean = false,
    val timestamp: Long = 0L,
    val folder: String = "inbox",
)
