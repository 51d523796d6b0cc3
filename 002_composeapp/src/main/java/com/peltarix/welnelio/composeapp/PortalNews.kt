/*
 * Carries one news story's display text and link, all kept as plain strings.
 */
package com.peltarix.welnelio.composeapp

internal data class PortalNews(
    val title: String,
    val source: String,
    val category: String,
    val summary: String,
    val url: String,
    val timeLabel: String,
)
