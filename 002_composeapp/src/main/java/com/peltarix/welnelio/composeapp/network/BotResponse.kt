/*
 * Holds one bot reply: nullable text plus an optional image URL.
 */
package com.peltarix.welnelio.composeapp.network

data class BotResponse(val text: String?, val imageUrl: String? = null)
