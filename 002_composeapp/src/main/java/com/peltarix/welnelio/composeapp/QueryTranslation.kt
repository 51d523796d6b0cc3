/*
 * Translates the main query, or the sub-query when it is blank, into result, raising isBusy around
 * the call.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

suspend fun translateQuery(
    isBusy: MutableState<Boolean>,
    query: MutableState<String>,
    subQuery: MutableState<String>,
    result: MutableState<String>
) {
    isBusy.value = true
    val value = query.value
    // A blank main query falls back to the sub-query
    val input = if (value.isBlank()) {
        // Example: a query of "  " sends the sub-query to translation instead.
        subQuery.value
    } else {
        value
    }
    val translated = translateText(input)
    result.value = translated
    // Cleared only after result is written.
    isBusy.value = false
}
