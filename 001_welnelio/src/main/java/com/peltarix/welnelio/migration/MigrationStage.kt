/*
 * Describes one stage by name, goal and its list of deliverables.
 */
package com.peltarix.welnelio.migration

data class MigrationStage(
    val name: String,
    val goal: String,
    val deliverables: List<String>,
)
