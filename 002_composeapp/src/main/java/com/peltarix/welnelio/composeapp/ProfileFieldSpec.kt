/*
 * Describes one labelled profile value with a vector icon; linkUrl defaults to null.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.ui.graphics.vector.ImageVector

private data class ProfileFieldSpec(
    val label: String,
    val value: String,
    val icon: ImageVector,
    val linkUrl: String? = null
)
