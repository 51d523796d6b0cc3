package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.RemoteMeetingHistoryEntry
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient
import kotlinx.coroutines.CancellationException

suspend fun refreshMeetHistory(
    client: FirebaseRestClient,
    meKey: String,
    idToken: String,
    meetHistory: MutableState<List<RemoteMeetingHistoryEntry>>
) {
    // A load failure keeps the history shown before; cancellation is passed on.
    val loaded = runCatching {
        client.loadMeetHistory(meKey, idToken)
    }.getOrElse { if (it is CancellationException) throw it else meetHistory.value }
    // The list is replaced, not merged.
    meetHistory.value = loaded
}
