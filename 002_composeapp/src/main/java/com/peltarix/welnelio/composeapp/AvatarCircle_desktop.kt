/*
 * Loads an image from a data: URI or over the network on the IO dispatcher, decodes it with Skia,
 * and stores the result in AvatarBitmapCache.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asComposeImageBitmap

import com.peltarix.welnelio.composeapp.network.backendUrl
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.Image

suspend fun loadRemoteImageBitmap(url: String, targetPx: Int = 96): ImageBitmap? {
    return withContext(Dispatchers.IO) {
        val key = cacheKey(url, targetPx)
        // On a cache miss, any failure while reading or decoding yields null and nothing is
        // cached, so a later call tries again.
        AvatarBitmapCache.get(key) ?: runCatching {
            // A data: URI (the bot's generated images) carries its bytes inline.
            val bytes = if (url.startsWith("data:")) {
                java.util.Base64.getDecoder().decode(url.substringAfter(','))
            } else {
                URL(backendUrl(url)).openStream().use { stream -> stream.readBytes() }
            }
            Bitmap.makeFromImage(Image.makeFromEncoded(bytes)).asComposeImageBitmap().also { bitmap ->
                AvatarBitmapCache.put(key, bitmap)
            }
        }.getOrNull()
    }
}

/**
 * For example, url a.png with size 96 gives the key a.png#96.
 */
private fun cacheKey(url: String, targetPx: Int): String = "$url#${targetPx}"
