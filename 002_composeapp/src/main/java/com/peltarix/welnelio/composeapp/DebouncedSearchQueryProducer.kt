/*
 * Publishes the search query into produced state after a 250 ms pause.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProduceStateScope

import kotlinx.coroutines.delay

internal class DebouncedSearchQueryProducer(private val searchQuery: MutableState<String>) {
    suspend fun ProduceStateScope<String>.run() {
        delay(250)
        // The query is read after the wait, so edits made during it are what gets published.
        value = searchQuery.value
    }
}
