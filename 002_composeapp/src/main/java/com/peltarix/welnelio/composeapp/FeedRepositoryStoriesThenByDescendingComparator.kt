/*
 * Wraps another story comparator and breaks its ties by timestamp, newest first.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemoteStory

internal class FeedRepositoryStoriesThenByDescendingComparator(private val previous: Comparator<RemoteStory>) :
    Comparator<RemoteStory> {
    override fun compare(a: RemoteStory, b: RemoteStory): Int {
        val previousCompare = previous.compare(a, b)
        return if (previousCompare != 0) {
            previousCompare
        } else {
            // The arguments are swapped, so the story with the larger timestamp sorts earlier.
            compareValues(b.timestamp, a.timestamp)
        }
    }
}
