/*
 * Reloads market products for the source held in marketSource when called, and writes each list
 * the callback delivers into marketItems.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

internal suspend fun alfadaWebScreenMarketRefresh(
    marketSource: MutableState<MarketSource>,
    marketItems: MutableState<List<PortalProduct>>
) {
    refreshMarketData(marketSource.value) { marketItems.value = it }
}
