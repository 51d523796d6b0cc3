/*
 * Loads friend keys for meKey from the repository and writes the set into friendKeysState.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

private suspend fun fetchFriendKeys(
    repository: FeedRepository,
    meKey: String,
    idToken: String,
    friendKeysState: MutableState<Set<String>>,
) {
    friendKeysState.value = repository.loadFriendKeys(meKey, idToken)
}
