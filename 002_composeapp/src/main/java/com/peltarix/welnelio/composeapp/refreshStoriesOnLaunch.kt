/*
 * Runs refreshStories for app launch, forwarding the repository, cache key, token and story state
 * holders.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemoteStory

internal suspend fun refreshStoriesOnLaunch(
    repository: FeedRepository,
    activeCacheKey: String,
    idToken: String,
    isStoriesRefreshing: androidx.compose.runtime.MutableState<Boolean>,
    stories: androidx.compose.runtime.MutableState<List<RemoteStory>>
) {
    // Unlike the feed launch path, showBlockingLoader is always true here, with no check for
    // cached stories.
    refreshStories(
        repository = repository,
        activeCacheKey = activeCacheKey,
        idToken = idToken,
        isStoriesRefreshing = isStoriesRefreshing,
        stories = stories,
        showBlockingLoader = true
    )
}
