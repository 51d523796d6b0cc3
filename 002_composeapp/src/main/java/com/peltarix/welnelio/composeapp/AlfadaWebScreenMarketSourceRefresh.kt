/*
 * Reloads market products for a source passed in directly, and writes each delivered list into
 * marketItems.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

internal suspend fun alfadaWebScreenMarketSourceRefresh(
    source: MarketSource,
    marketItems: MutableState<List<PortalProduct>>
) {
    refreshMarketData(source) { marketItems.value = it }
}
