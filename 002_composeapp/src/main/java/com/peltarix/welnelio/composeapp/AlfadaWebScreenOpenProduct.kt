/*
 * Wraps openProduct as a (PortalProduct) -> Unit function object that carries its URI handler and
 * history list, so a caller can pass a single value.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.UriHandler

internal class AlfadaWebScreenOpenProduct(
    private val uriHandler: UriHandler,
    private val historyItems: SnapshotStateList<PortalHistoryItem>
) : (PortalProduct) -> Unit {
    override fun invoke(product: PortalProduct) {
        openProduct(
            uriHandler,
            historyItems,
            product
        )
    }
}
