/*
 * Sorts unseen stories before seen ones, since compareValues orders false before true.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemoteStory

internal class FeedRepositoryStoriesSeenComparator() : Comparator<RemoteStory> {
    override fun compare(a: RemoteStory, b: RemoteStory): Int {
        return compareValues(a.isSeen, b.isSeen)
    }
}
