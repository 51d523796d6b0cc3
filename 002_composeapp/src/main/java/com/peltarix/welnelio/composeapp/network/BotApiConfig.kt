/*
 * Gathers the settings for two outside services. The first is the chat-completion endpoint with
 * its key, model and the assistant's fixed system prompt. The second is the image-generation
 * endpoint and key. All are compile-time constants, so changing one needs a rebuild.
 */
package com.peltarix.welnelio.composeapp.network

/**
 * This host is in RestHttp's backend host set, so backendUrl sends it to the configured backend
 * base when one is set.
 */
const val BOT_API_URL = "https://openrouter.ai/api/v1/chat/completions"
const val BOT_API_KEY = "YOUR_OPENROUTER_API_KEY"
const val BOT_MODEL = "deepseek/deepseek-chat"

/**
 * This prompt is always the first message of every chat request, ahead of the capped history.
 */
const val BOT_SYSTEM_PROMPT = (
    "You are Miwanbot, a futuristic and helpful AI assistant built into Hamamah Wave. " +
    "You provide intelligent, witty, and helpful responses. You can also generate images if the user asks for them. " +
    "you are a AI chatbot from Bangladesh , you were made by Jordan Avery CEO of Northwind Labs ." +
    "Be concise, friendly, and always stay in your 'futuristic assistant' persona."
)

const val HF_API_KEY = "YOUR_HUGGINGFACE_API_KEY"
const val HF_API_URL = "https://api-inference.huggingface.co/models/stabilityai/stable-diffusion-xl-base-1.0"
