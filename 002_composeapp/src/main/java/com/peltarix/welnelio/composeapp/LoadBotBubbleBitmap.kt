/*
 * Fetches a remote image into the given state, storing null if loading throws.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap

internal suspend fun loadBotBubbleBitmap(url: String, bitmapState: MutableState<ImageBitmap?>) {
    bitmapState.value = runCatching { loadRemoteImageBitmap(url) }.getOrNull()
}
