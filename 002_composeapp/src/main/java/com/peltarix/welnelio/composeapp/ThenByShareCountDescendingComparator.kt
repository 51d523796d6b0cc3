/*
 * Orders by the wrapped RemotePost comparator, then by shareCount descending for its ties.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemotePost

internal class ThenByShareCountDescendingComparator(
    private val previous: Comparator<RemotePost>
) : Comparator<RemotePost> {
    override fun compare(a: RemotePost, b: RemotePost): Int {
        val cmp = previous.compare(a, b)
        if (cmp != 0) return cmp
        // Swapped arguments put 7 shares before 2.
        return compareValues(b.shareCount, a.shareCount)
    }
}
