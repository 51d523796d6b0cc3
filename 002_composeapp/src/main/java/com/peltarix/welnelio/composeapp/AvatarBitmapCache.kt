package com.peltarix.welnelio.composeapp

import androidx.compose.ui.graphics.ImageBitmap

/**
 * Small LRU cache of decoded ImageBitmaps, keyed by avatar URL.
 * Saves downloading and decoding the same avatar again.
 * Thread-safe (the calls come from IO coroutines).
 */
internal object AvatarBitmapCache {
    private const val MAX_ENTRIES = 128
    /**
     * Access order is on, so iteration starts at the least recently read or written entry.
     */
    private val cache = LinkedHashMap<String, ImageBitmap>(MAX_ENTRIES, 0.75f, true)

    @Synchronized
    fun get(url: String): ImageBitmap? = cache[url]

    @Synchronized
    fun put(url: String, bitmap: ImageBitmap) {
        if (cache.size >= MAX_ENTRIES) {
            // At capacity, the first entry in iteration order (least recently used) is evicted
            // before the insert.
            val eldest = cache.entries.iterator().next().key
            cache.remove(eldest)
        }
        cache[url] = bitmap
    }
}
