/*
 * Immutable value record pairing a platform label with focus items and constraints.
 */
package com.peltarix.welnelio.migration

data class PlatformAdaptation(
    val platform: String,
    val focus: List<String>,
    val constraints: List<String>,
)
