/*
 * Sends one user prompt to the bot backend, using image generation when the lowercased text names
 * both an image kind and a request verb, and plain chat otherwise. Each path appends exactly one
 * bot message to the shared list and then sets the typing flag to false.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.network.BotApiClient
import com.peltarix.welnelio.composeapp.network.BotTurn
import kotlinx.coroutines.delay

// ─── Reusable Bot Chat Handler ────────────────────────────────────────────────
// Handles both normal chat and image generation requests from bot prompts

internal suspend fun handleBotPrompt(
    trimmed: String,
    botMessages: MutableState<List<BotChatMessage>>,
    botTyping: MutableState<Boolean>
) {
    // Both groups must match: "draw a cat" passes because "draw" sits in each group, while "a
    // photo album" fails for lack of a verb.
    val imgReq = trimmed.lowercase().let { prompt ->
        (prompt.contains("image") || prompt.contains("draw") || prompt.contains("picture") ||
                prompt.contains("photo") || prompt.contains("paint")) &&
        (prompt.contains("generate") || prompt.contains("create") || prompt.contains("make") ||
                prompt.contains("draw") || prompt.contains("show me") ||
                prompt.contains("give me") || prompt.contains("art"))
    }

    if (imgReq) {
        // Strips a leading request phrase, so "Create an image of a fox" becomes "a fox"; if
        // nothing remains, the full prompt is sent.
        val clean =
            trimmed.replace(
                Regex("(?i)^\\s*(generate|create|draw|make|show me|paint|give me)\\s+(an?\\s+)?(image|picture|photo|art|drawing|painting)?\\s*(of|me|a|the|to)?\\s*"),
                ""
            ).trim().ifBlank { trimmed }

        // Any thrown failure becomes null, so the else branch shows a fallback message instead of
        // propagating the error.
        val resp = runCatching { BotApiClient.generateImage(clean) }.getOrNull()

        if (resp?.imageUrl != null) {
            addMessage(botMessages, BotChatMessage(text = resp.text ?: "Generated your image", isUser = false,
                imageUrl = resp.imageUrl, timestamp = currentTimeMillis()))
        } else {
            addMessage(botMessages, BotChatMessage(text = resp?.text ?: "Image generation failed.", isUser = false,
                timestamp = currentTimeMillis()))
        }
        botTyping.value = false
        return
    }

    // At most the 12 most recent messages are sent, mapped to user or assistant roles, alongside
    // the new prompt.
    val history = botMessages.value.takeLast(12)
        .map { BotTurn(role = if (it.isUser) "user" else "assistant", content = it.text) }
    // Exceptions and blank replies both fall back to the fixed unavailable text.
    val reply = runCatching { BotApiClient.chat(history, trimmed).text }
        .getOrNull()
        ?.takeIf { it.isNotBlank() }
        ?: "Miwanbot is temporarily unavailable."

    // Chat replies wait 350 ms before being added, while the image path adds its message with no
    // pause.
    delay(350)
    addMessage(botMessages, BotChatMessage(text = reply, isUser = false, timestamp = currentTimeMillis()))
    botTyping.value = false
}
