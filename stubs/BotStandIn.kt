/*
 * Stand-in for the bot's chat-completions API and the image-generation API, which cannot be had
 * here. Chat answers {"choices":[{"message":{"content":...}}]} built from the conversation it is
 * sent; an image request answers PNG bytes: a picture in a colour drawn from the prompt.
 */
package com.peltarix.welnelio.stubs

import org.json.JSONArray
import org.json.JSONObject

object BotStandIn {
    fun chat(body: String): JSONObject {
        val request = runCatching { JSONObject(body) }.getOrElse { throw StandInError(400, "invalid JSON") }
        val messages = request.optJSONArray("messages") ?: throw StandInError(400, "messages is required")
        val turns = (0 until messages.length()).map { messages.getJSONObject(it) }
        val last = turns.lastOrNull { it.optString("role") == "user" }?.optString("content").orEmpty()
        val earlier = turns.count { it.optString("role") == "user" } - 1
        val reply = buildString {
            append("Stand-in Miwanbot here. You said: \"").append(last.trim()).append("\"")
            append(" (").append(last.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.size).append(" words")
            if (earlier > 0) append(", after ").append(earlier).append(" earlier messages")
            append(").")
        }
        // The answer carries only model and choices. A real chat-completions response also has id,
        // usage and a finish_reason on each choice.
        return JSONObject()
            .put("model", request.optString("model"))
            .put("choices", JSONArray().put(JSONObject().put("index", 0)
                .put("message", JSONObject().put("role", "assistant").put("content", reply))))
    }

    fun image(body: String): ByteArray {
        val prompt = runCatching { JSONObject(body).optString("inputs") }.getOrDefault("")
        if (prompt.isBlank()) throw StandInError(400, "inputs is required")
        return solidPicture(prompt, 128, 128, "png")
    }
}
