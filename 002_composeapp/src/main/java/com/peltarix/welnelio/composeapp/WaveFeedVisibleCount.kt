/*
 * Adjusts the visible post count in place to fit the filtered list; counts from one to its size
 * stay unchanged.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

import com.peltarix.welnelio.composeapp.model.RemotePost

internal fun clampVisiblePostCount(
    filteredPosts: List<RemotePost>,
    visiblePostCount: MutableState<Int>,
) {
    when {
        // An empty list resets to five.
        filteredPosts.isEmpty() -> visiblePostCount.value = 5
        visiblePostCount.value <= 0 ->
            visiblePostCount.value = minOf(5, filteredPosts.size)
        visiblePostCount.value > filteredPosts.size ->
            visiblePostCount.value = filteredPosts.size
    }
}
