/*
 * Lists the marketplaces, each with the display label it carries.
 */
package com.peltarix.welnelio.composeapp

internal enum class MarketSource(val label: String) {
    Trending("Trending"),
    Amazon("Amazon"),
    Ebay("eBay"),
    AliExpress("AliExpress"),
}
