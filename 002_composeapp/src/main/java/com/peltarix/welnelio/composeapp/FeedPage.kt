package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemotePost

/** Pagination contract: one page of posts and whether more pages follow. */
data class FeedPage(val posts: List<RemotePost>, val hasMore: Boolean)
