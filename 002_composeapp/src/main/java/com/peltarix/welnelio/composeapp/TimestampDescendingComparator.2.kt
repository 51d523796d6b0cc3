package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemotePost

// Orders posts newest first.
internal class TimestampDescendingComparator : Comparator<RemotePost> {
    /**
     * Arguments are swapped so larger timestamps sort first; equal timestamps give 0.
     */
    override fun compare(a: RemotePost, b: RemotePost): Int = compareValues(b.timestamp, a.timestamp)
}
