package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.RemoteMeetingHistoryEntry
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient

suspend fun refreshMeetHistory(
    client: FirebaseRestClient,
    meKey: String,
    idToken: String,
    meetHistory: MutableState<List<RemoteMeetingHistoryEntry>>
) {
    // Any load failure leaves an empty history
    val loaded = runCatching {
        client.loadMeetHistory(meKey, idToken)
    }.getOrDefault(emptyList())
    // The list is replaced, not merged, so a failed load also clears any entries shown before.
    meetHistory.value = loaded
}
