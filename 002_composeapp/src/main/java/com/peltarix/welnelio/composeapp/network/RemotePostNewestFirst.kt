/*
 * Orders RemotePost values newest first by swapping the arguments to compareValues on timestamp.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemotePost
import kotlin.comparisons.compareValues

class RemotePostNewestFirst : Comparator<RemotePost> {
    override fun compare(a: RemotePost, b: RemotePost): Int = compareValues(b.timestamp, a.timestamp)
}
