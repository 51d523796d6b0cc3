/*
 * Reloads news and writes each list the callback delivers into newsItems.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

internal suspend fun alfadaWebScreenNewsRefresh(
    newsItems: MutableState<List<PortalNews>>
) {
    refreshNewsData { newsItems.value = it }
}
