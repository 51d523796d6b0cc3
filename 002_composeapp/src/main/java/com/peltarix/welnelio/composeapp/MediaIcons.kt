/*
 * Holds reusable composable lambdas that draw Material icons: download in two styles, and close
 * with two spoken descriptions. Each one is a property value rather than a function, so callers
 * can pass it directly to any slot that takes a composable lambda.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Held once by this object, so every caller reuses the same lambda instance.
 */
internal object MediaIcons {
  /**
   * Padding precedes size: a 12dp glyph in a 22dp slot (5 + 12 + 5).
   */
  val downloadIconPadded: @Composable () -> Unit = { Icon(
    imageVector = Icons.Filled.Download,
    contentDescription = "Download media",
    tint = Color.White,
    modifier = Modifier.padding(5.dp).size(12.dp),
  ) }

  /**
   * Has no modifier, so the glyph takes Icon's default size. It is tinted with the app's NeonCyan
   * instead of white.
   */
  val downloadIconCyan: @Composable () -> Unit = { Icon(
    imageVector = Icons.Filled.Download,
    contentDescription = "Download media",
    tint = NeonCyan,
  ) }

  /**
   * Draws a white close glyph at Icon's default size with no padding; screen readers announce it
   * as "Close".
   */
  val closeIcon: @Composable () -> Unit = { Icon(
    imageVector = Icons.Filled.Close,
    contentDescription = "Close",
    tint = Color.White,
  ) }

  /**
   * Same glyph as closeIcon; only the description read by screen readers differs.
   */
  val closeIconRemove: @Composable () -> Unit = { Icon(
    imageVector = Icons.Filled.Close,
    contentDescription = "Remove",
    tint = Color.White,
  ) }
}
