/*
 * Pairs a domain name with its screen names and a note.
 */
package com.peltarix.welnelio.migration

data class FeatureDomain(
    val name: String,
    val screens: List<String>,
    val notes: String,
)
