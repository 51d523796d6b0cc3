/*
 * Orders friend requests by descending timestamp for sortedWith; requests with equal timestamps
 * compare equal and keep their earlier order.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteFriendRequest

class FriendRequestNewestFirst : Comparator<RemoteFriendRequest> {
    override fun compare(a: RemoteFriendRequest, b: RemoteFriendRequest): Int {
        // Arguments are swapped so newest timestamps sort first.
        return compareValues(b.timestamp, a.timestamp)
    }
}
