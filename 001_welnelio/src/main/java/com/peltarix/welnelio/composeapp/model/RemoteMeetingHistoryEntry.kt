/*
 * Immutable history record joining a room ID, a label, a timestamp display string and a numeric
 * timestamp, all with defaults.
 */
package com.peltarix.welnelio.composeapp.model

data class RemoteMeetingHistoryEntry(
    val roomId: String = "",
    val label: String = "",
    val timestampLabel: String = "",
    val timestamp: Long = 0L
)
