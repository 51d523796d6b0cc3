/*
 * Compares chat threads only on whether unreadCount is above zero, so a stable sort such as
 * sortedWith keeps the earlier order inside each group.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteChatThread

// Threads with unread messages come first.
class UnreadThreadsFirst : Comparator<RemoteChatThread> {
    override fun compare(a: RemoteChatThread, b: RemoteChatThread): Int {
        // Only unread versus none matters, so counts 5 and 1 compare equal.
        return compareValues(if (b.unreadCount > 0) 1 else 0, if (a.unreadCount > 0) 1 else 0)
    }
}
