/*
 * Orders RemotePost items newest timestamp first, with no tie-breaking of its own.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemotePost

internal class TimestampDescendingComparator : Comparator<RemotePost> {
    override fun compare(a: RemotePost, b: RemotePost): Int {
        return compareValues(b.timestamp, a.timestamp)
    }
}
