/*
 * Records one history entry whose timestamp defaults to currentTimeMillis() at construction.
 */
package com.peltarix.welnelio.composeapp

internal data class PortalHistoryItem(
    val title: String,
    val detail: String,
    val timestamp: Long = currentTimeMillis(),
)
