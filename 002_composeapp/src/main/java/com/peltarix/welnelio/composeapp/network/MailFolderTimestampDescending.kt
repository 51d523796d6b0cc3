/*
 * Orders email entries newest first by comparing b's timestamp against a's.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteEmailEntry

private object MailFolderTimestampDescending : Comparator<RemoteEmailEntry> {
    override fun compare(a: RemoteEmailEntry, b: RemoteEmailEntry): Int =
        compareValues(b.timestamp, a.timestamp)
}
