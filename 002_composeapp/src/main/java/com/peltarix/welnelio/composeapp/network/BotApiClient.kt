/*
 * Sends chat and image requests as JSON POSTs over HttpURLConnection and wraps each outcome in a
 * BotResponse. The chat path builds a message list from the system prompt, recent history and the
 * new user text, then reads the first choice's content. The image path base64-encodes the returned
 * bytes into a data URL. Only the image path catches exceptions; in chat, network and JSON errors
 * reach the caller.
 */
package com.peltarix.welnelio.composeapp.network

import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Client for Miwanbot using OpenRouter.
 */
object BotApiClient {
    /**
     * Runs on Dispatchers.IO so the blocking connection calls stay off the caller's thread.
     */
    suspend fun chat(history: List<BotTurn>, userMessage: String): BotResponse = withContext(Dispatchers.IO) {
        val body = JSONObject().apply {
            put("model", BOT_MODEL)
            val messages = JSONArray()
            
            messages.put(JSONObject().put("role", "system").put("content", BOT_SYSTEM_PROMPT))
            
            // Only the newest 12 turns are sent: with 20 turns, turns 9 to 20 follow the system
            // prompt.
            history.takeLast(12).forEach { turn ->
                messages.put(JSONObject().put("role", turn.role).put("content", turn.content))
            }
            
            messages.put(JSONObject().put("role", "user").put("content", userMessage))
            put("messages", messages)
        }

        val connection = (URL(backendUrl(BOT_API_URL)).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Authorization", "Bearer $BOT_API_KEY")
            setRequestProperty("HTTP-Referer", "https://chat-client.example")
            setRequestProperty("X-Title", "Hamamah Wave")
            // A stalled server ends in an error instead of a wait without end.
            connectTimeout = 60000
            readTimeout = 60000
            doOutput = true
        }

        connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
        val code = connection.responseCode
        // For codes of 400 and above, HttpURLConnection throws from inputStream, so the body is
        // read from errorStream.
        val stream = if (code < 400) connection.inputStream else connection.errorStream
        val text = stream.bufferedReader().use { it.readText() }
        
        // A non-JSON error body gives null text; a JSON body without an error field gives an empty
        // string.
        if (code !in 200..299) {
            val errorMsg = runCatching { JSONObject(text).optString("error") }.getOrNull()
            return@withContext BotResponse(text = errorMsg)
        }

        // A missing choices, message or content key throws JSONException out of chat.
        val response = JSONObject(text)
        val reply = response.getJSONArray("choices")
            .getJSONObject(0)
            .getJSONObject("message")
            .getString("content")

        BotResponse(text = reply)
    }

    /**
     * Exceptions from connecting, writing or reading become a failure message instead of being
     * thrown.
     */
    suspend fun generateImage(prompt: String): BotResponse = withContext(Dispatchers.IO) {
        try {
            val json = JSONObject().apply {
                put("inputs", prompt)
            }

            val connection = (URL(backendUrl(HF_API_URL)).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                setRequestProperty("Authorization", "Bearer $HF_API_KEY")
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("x-wait-for-model", "true")
                connectTimeout = 60000
                readTimeout = 60000
                doOutput = true
            }

            connection.outputStream.use { it.write(json.toString().toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode

            // Only code 200 counts as image bytes, and the data URL always labels them image/png.
            if (code == 200) {
                val bytes = connection.inputStream.use { it.readBytes() }
                val base64 = Base64.getEncoder().encodeToString(bytes)
                BotResponse(text = "Generated image for: $prompt", imageUrl = "data:image/png;base64,$base64")
            } else {
                // Codes from 201 to 399 are read from inputStream, and the raw body goes into the
                // message.
                val stream = if (code < 400) connection.inputStream else connection.errorStream
                val error = stream.bufferedReader().use { it.readText() }
                BotResponse(text = "Image engine error (Code $code): $error")
            }
        } catch (e: Exception) {
            BotResponse(text = "Image generation failed: ${e.message}")
        }
    }
}
