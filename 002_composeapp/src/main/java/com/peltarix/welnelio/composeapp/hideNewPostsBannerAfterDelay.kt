package com.peltarix.welnelio.composeapp

import kotlinx.coroutines.delay

// Hides the new-posts banner 8 seconds after it was shown.
internal suspend fun hideNewPostsBannerAfterDelay(
    newPostsAvailable: androidx.compose.runtime.MutableState<Boolean>,
    newPostsCount: androidx.compose.runtime.MutableState<Int>
) {
    // With no banner or a zero count, this returns at once without waiting.
    if (newPostsAvailable.value && newPostsCount.value > 0) {
        delay(8_000L)
        // Only the flag is cleared; newPostsCount keeps its value.
        newPostsAvailable.value = false
    }
}
