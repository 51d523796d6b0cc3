/*
 * Sets feed page sizes and builds query strings that order entries by timestamp and take the last
 * N, optionally only those older than a cursor.
 */
package com.peltarix.welnelio.composeapp.network

internal const val FEED_GLOBAL_LIMIT = 50
internal const val FEED_FRIEND_LIMIT = 3
internal const val FEED_ADMIN_LIMIT = 10
internal const val FEED_GROUP_LIMIT = 5
internal const val FEED_DISCOVERY_LIMIT = 60
internal const val GROUP_FEED_LIMIT = 100
const val FEED_ORDER_BY_TIMESTAMP = "%22timestamp%22"

/**
 * For example, ("posts.json", 0, 1000) gives
 * posts.json?orderBy=%22timestamp%22&endAt=999&limitToLast=1. A null or non-positive cursor omits
 * endAt.
 */
internal fun feedTimestampQuery(basePath: String, limit: Int, beforeTimestamp: Long? = null): String {
    return buildString {
        append(basePath)
        append(if (basePath.contains('?')) '&' else '?')
        append("orderBy=")
        append(FEED_ORDER_BY_TIMESTAMP)
        // Only entries strictly older than the given timestamp
        beforeTimestamp?.takeIf { value -> value > 0L }?.let { value ->
            append("&endAt=")
            append(value - 1L)
        }
        append("&limitToLast=")
        append(limit.coerceAtLeast(1))
    }
}
