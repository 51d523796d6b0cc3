/*
 * Breaks ties left by the wrapped RemotePost ordering with ascending postId; the wrapped result
 * wins whenever it is nonzero.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemotePost

internal class ThenByPostIdComparator(
    private val previous: Comparator<RemotePost>
) : Comparator<RemotePost> {
    override fun compare(a: RemotePost, b: RemotePost): Int {
        val cmp = previous.compare(a, b)
        if (cmp != 0) return cmp
        return compareValues(a.postId, b.postId)
    }
}
