/*
 * Keeps bot chat messages in one text file: save serializes and overwrites it, load parses it
 * back, and clear deletes it.
 */
package com.peltarix.welnelio.composeapp.storage

object BotHistoryStore {

    fun saveHistory(messages: List<SavedBotMessage>) {
        // Any failure while creating the directory or writing is swallowed, so callers get no
        // signal that a save failed.
        try {
            BaseDir.mkdirs()
            BotHistoryFile.writeText(serializeBotHistory(messages))
        } catch (_: Exception) {
        }
    }

    fun loadHistory(): List<SavedBotMessage> {
        // A missing file or any read or parse error yields an empty list.
        return try {
            if (!BotHistoryFile.exists()) return emptyList()
            deserializeBotHistory(BotHistoryFile.readText())
        } catch (_: Exception) {
            emptyList()
        }
    }

    fun clearHistory() {
        if (BotHistoryFile.exists()) {
            BotHistoryFile.delete()
        }
    }
}
