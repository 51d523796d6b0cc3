/*
 * Holds one news entry as plain text fields; only imageUrl may be null, and it is null when
 * omitted.
 */
package com.peltarix.welnelio.composeapp.network

data class PortalNewsItem(
    val title: String,
    val source: String,
    val category: String,
    val summary: String,
    val url: String,
    val timeLabel: String,
    val imageUrl: String? = null
)
