/*
 * Reacts to each emitted index by possibly raising visiblePostCountState, never beyond posts.size,
 * so the list reveals posts gradually.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.peltarix.welnelio.composeapp.model.RemotePost
import kotlinx.coroutines.flow.FlowCollector

// Shows five more posts once the last visible index comes within two of the end.
private class VisiblePostCountCollector(
    private val posts: SnapshotStateList<RemotePost>,
    private val isLoadingState: MutableState<Boolean>,
    private val visiblePostCountState: MutableState<Int>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // No growth happens while loading or once every post is already shown.
        if (isLoadingState.value) return
        if (visiblePostCountState.value >= posts.size) return

        // Example: count 10, 12 posts, index 8 gives 8 >= 8, so the count becomes min(15, 12) =
        // 12.
        if (value >= visiblePostCountState.value - 2) {
            visiblePostCountState.value =
                minOf(
                    visiblePostCountState.value + 5,
                    posts.size,
                )
        }
    }
}
