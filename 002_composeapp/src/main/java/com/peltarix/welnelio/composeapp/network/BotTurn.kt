/*
 * Holds one chat turn, whose role and content chat sends unchanged.
 */
package com.peltarix.welnelio.composeapp.network

data class BotTurn(val role: String, val content: String)
