/*
 * Describes one market listing, with price and rating kept as display strings.
 */
package com.peltarix.welnelio.composeapp

internal data class PortalProduct(
    val title: String,
    val source: MarketSource,
    val price: String,
    val rating: String,
    val tag: String,
    val url: String,
)
