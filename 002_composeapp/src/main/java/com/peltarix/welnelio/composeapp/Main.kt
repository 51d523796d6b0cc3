/*
 * Installs a default handler that writes the thread name and stack trace of any uncaught exception
 * to a timestamped file under the user's home, then starts the Compose application with AppRoot.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.ui.window.application
import java.io.File

fun main() {
    val logDir = File(System.getProperty("user.home"), ".hamamah-wave/logs")
    Thread.setDefaultUncaughtExceptionHandler { t, e ->
        val sw = java.io.StringWriter()
        e.printStackTrace(java.io.PrintWriter(sw))
        val stackTrace = sw.toString()
        runCatching {
            logDir.mkdirs()
            val timestamp = java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.US).format(java.util.Date())
            File(logDir, "crash_$timestamp.txt").writeText("Thread: ${t.name}\n\n$stackTrace")
        }
    }
    application {
        AppRoot()
    }
}
