/*
 * Places the data folder in the home directory and the bot history file inside it.
 */
package com.peltarix.welnelio.composeapp.storage

import java.io.File

/**
 * Without a user.home property the folder is created under the working directory.
 */
internal val BaseDir = File(System.getProperty("user.home") ?: ".", ".hamamah-wave")

internal val BotHistoryFile = File(BaseDir, "bot_history.txt")
