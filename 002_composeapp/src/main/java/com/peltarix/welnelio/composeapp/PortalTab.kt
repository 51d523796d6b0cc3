/*
 * Lists the portal tabs, each with its display label, which for Map differs from the constant
 * name.
 */
package com.peltarix.welnelio.composeapp

internal enum class PortalTab(val label: String) {
    News("News"),
    Weather("Weather"),
    Market("Market"),
    Translate("Translate"),
    Map("AlfadaMap"),
    AiChat("AI Chat"),
    History("History"),
}
