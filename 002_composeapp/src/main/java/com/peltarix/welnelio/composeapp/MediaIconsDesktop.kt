/*
 * Provides one play-arrow icon as a stored composable lambda, drawn white with its own padding and
 * size.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Kept apart from MediaIcons. Its one member is created once, when the object initializes, and is
 * shared by every caller.
 */
internal object MediaIconsDesktop {
  /**
   * Padding precedes size: a 24dp glyph in a 44dp slot (10 + 24 + 10). Screen readers announce it
   * as "Video".
   */
  val playArrowIcon: @Composable () -> Unit = { Icon(
    imageVector = Icons.Filled.PlayArrow,
    contentDescription = "Video",
    tint = Color.White,
    modifier = Modifier.padding(10.dp).size(24.dp),
  ) }
}
