/*
 * Holds one named group of screen names with summary and notes.
 */
package com.peltarix.welnelio.migration

data class AndroidScreenGroup(
    val name: String,
    val summary: String,
    val activities: List<String>,
    val workflowNotes: List<String>,
)
