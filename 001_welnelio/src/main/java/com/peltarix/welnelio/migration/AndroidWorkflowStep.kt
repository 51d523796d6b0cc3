/*
 * Describes one flow step as entry and exit names plus notes.
 */
package com.peltarix.welnelio.migration

data class AndroidWorkflowStep(
    val name: String,
    val entryScreens: List<String>,
    val exitScreens: List<String>,
    val notes: String,
)
