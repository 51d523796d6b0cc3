/*
 * Stand-in for the media host and the web pages messages link to: uploaded files (the
 * `uploadMedia` function) kept in memory and served back at the URL it answers, the seeded video's
 * placeholder clip (stubs/placeholder-clip.mp4: one solid colour, two seconds), the picker's GIFs
 * (a plain one-colour picture per name), and for any other page path an HTML page with Open Graph
 * tags made from that path, for link previews.
 */
package com.peltarix.welnelio.stubs

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import org.json.JSONObject

class MediaStandIn {
    private class Stored(val mimeType: String, val bytes: ByteArray)

    private val files = ConcurrentHashMap<String, Stored>()

    /** `uploadMedia` {uid, folder, fileName, mimeType, base64} -> {url}. */
    fun upload(request: JSONObject): JSONObject {
        val bytes = runCatching { Base64.getDecoder().decode(request.optString("base64")) }.getOrNull()
            ?.takeIf { it.isNotEmpty() } ?: throw StandInError(400, "base64 is required")
        val name = request.optString("fileName").ifBlank { "file" }.replace(Regex("[^A-Za-z0-9._-]"), "_")
        val path = "/media/${request.optString("folder", "files")}/${UUID.randomUUID()}/$name"
        files[path] = Stored(request.optString("mimeType").ifBlank { "application/octet-stream" }, bytes)
        return JSONObject().put("url", "https://media-cdn.example$path").put("path", path).put("size", bytes.size)
    }

    /** The bytes and content type for a GET of path, or null when this stand-in has nothing there. */
    fun serve(path: String): Pair<ByteArray, String>? {
        files[path]?.let { return it.bytes to it.mimeType }
        if (path == "/media/videos/placeholder-clip.mp4") return File("stubs/placeholder-clip.mp4").takeIf { it.exists() }?.let { it.readBytes() to "video/mp4" }
        if (path.startsWith("/media/")) return null
        if (path.startsWith("/gifs/") && path.endsWith(".gif")) return picture(path.removePrefix("/gifs/").removeSuffix(".gif"), "gif") to "image/gif"
        if (path.startsWith("/og-images/")) return picture(path, "png") to "image/png"
        val words = path.trim('/').split('/', '-', '_').filter { it.isNotBlank() }
        if (words.isEmpty()) return null
        val title = words.joinToString(" ") { it.replaceFirstChar(Char::uppercase) }
        val html = """
            <!DOCTYPE html><html><head><title>$title</title>
            <meta property="og:title" content="$title">
            <meta property="og:description" content="A page about ${words.joinToString(" ")}.">
            <meta property="og:image" content="/og-images${path.trimEnd('/')}.png">
            <meta property="og:site_name" content="Stand-in Web">
            </head><body><h1>$title</h1></body></html>
        """.trimIndent()
        return html.toByteArray() to "text/html; charset=utf-8"
    }

    private fun picture(name: String, format: String): ByteArray = solidPicture(name, 120, 90, format)
}

/** A one-colour picture whose colour is drawn from the text, encoded as png or gif. */
fun solidPicture(text: String, width: Int, height: Int, format: String): ByteArray {
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    val g = image.createGraphics()
    g.color = Color(Color.HSBtoRGB((text.hashCode() and 0xffff) / 65535f, 0.6f, 0.9f))
    g.fillRect(0, 0, width, height)
    g.dispose()
    return ByteArrayOutputStream().also { ImageIO.write(image, format, it) }.toByteArray()
}
