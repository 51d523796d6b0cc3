/*
 * Finds the first web address in message text, normalizes it, and turns a fetched HTML page into a
 * LinkPreview. For each field, parseLinkPreviewFromHtml tries Open Graph, then Twitter, then plain
 * tags. It reads meta and link tags through parseAttributes, which lowercases keys and decodes
 * entities. Only the image URL is resolved against the page address, and the site name falls back
 * to that address's host.
 */
package com.peltarix.welnelio.composeapp

private val WebUrlRegex = Regex("""(?i)\b((?:https?://|www\.)[^\s<>'"]+)""")
private val MetaTagRegex = Regex("""(?is)<meta\b[^>]*>""")
private val LinkTagRegex = Regex("""(?is)<link\b[^>]*>""")
private val TitleTagRegex = Regex("""(?is)<title\b[^>]*>(.*?)</title>""")
/**
 * Only quoted values match, and the backreference makes the closing quote equal the opening one,
 * so a double-quoted value may hold single quotes; unquoted and bare attributes are skipped.
 */
private val AttributeRegex = Regex(
    """([a-zA-Z_:][-a-zA-Z0-9_:.]*)\s*=\s*(['"])(.*?)\2""",
    RegexOption.IGNORE_CASE,
)

fun findFirstWebUrl(primaryText: String?, secondaryText: String? = null): String? {
    // The primary text is searched first, the secondary only when the primary has no match, and a
    // null text counts as empty.
    for (text in listOf(primaryText, secondaryText)) {
        val match = WebUrlRegex.find(text.orEmpty()) ?: continue
        return normalizePreviewUrl(match.value)
    }
    return null
}

fun normalizePreviewUrl(raw: String): String {
    // Characters are stripped from the end only, in any mix, so a match ending in ")." loses both
    // characters before the scheme checks run.
    val trimmed = raw.trim().trimEnd('.', ',', ';', ':', '!', '?', ')', ']', '}', '"', '\'')
    return when {
        trimmed.startsWith("http://", ignoreCase = true) ||
            trimmed.startsWith("https://", ignoreCase = true) -> trimmed
        trimmed.startsWith("//") -> "https:$trimmed"
        trimmed.startsWith("www.", ignoreCase = true) -> "https://$trimmed"
        else -> trimmed
    }
}

fun parseLinkPreviewFromHtml(html: String, baseUrl: String): LinkPreview? {
    val title = extractMetaContent(html, "property", "og:title")
        ?: extractMetaContent(html, "name", "twitter:title")
        ?: extractTitleTag(html)
    val description = extractMetaContent(html, "property", "og:description")
        ?: extractMetaContent(html, "name", "twitter:description")
        ?: extractMetaContent(html, "name", "description")
    val imageUrl = extractMetaContent(html, "property", "og:image:secure_url")
        ?: extractMetaContent(html, "property", "og:image")
        ?: extractMetaContent(html, "name", "twitter:image:src")
        ?: extractMetaContent(html, "name", "twitter:image")
        ?: extractLinkHref(html, "rel", "image_src")
        ?: extractLinkHref(html, "rel", "apple-touch-icon", "apple-touch-icon-precomposed")
    val siteName = extractMetaContent(html, "property", "og:site_name")
        ?: extractBaseHost(baseUrl)

    val preview = LinkPreview(
        title = title.orEmpty().trim(),
        description = description.orEmpty().trim(),
        imageUrl = resolvePreviewUrl(baseUrl, imageUrl.orEmpty()),
        siteName = siteName.orEmpty().trim(),
    )

    // Because the site name falls back to the base host, null comes back only when the base URL
    // has no scheme and host and the page yields none of the four fields.
    return preview.takeIf { value ->
        value.title.isNotBlank() ||
            value.description.isNotBlank() ||
            value.imageUrl.isNotBlank() ||
            value.siteName.isNotBlank()
    }
}

/**
 * Tags are scanned in document order, and the first one whose named attribute equals any expected
 * value, ignoring case, and whose content is not blank wins; with several expected values,
 * document position decides, not argument order.
 */
private fun extractMetaContent(
    html: String,
    attributeName: String,
    vararg expectedValues: String,
): String? {
    MetaTagRegex.findAll(html).forEach { match ->
        val attrs = parseAttributes(match.value)
        val value = attrs[attributeName.lowercase()].orEmpty()
        if (value.isBlank()) return@forEach
        if (expectedValues.any { expected -> expected.equals(value, ignoreCase = true) }) {
            val content = attrs["content"].orEmpty()
            if (content.isNotBlank()) {
                // parseAttributes has decoded it already.
                return content
            }
        }
    }
    return null
}

private fun extractLinkHref(
    html: String,
    attributeName: String,
    vararg expectedValues: String,
): String? {
    LinkTagRegex.findAll(html).forEach { match ->
        val attrs = parseAttributes(match.value)
        val relValue = attrs[attributeName.lowercase()].orEmpty()
        if (relValue.isBlank()) return@forEach
        // A rel matches when it equals an expected value whole or holds it as one
        // whitespace-separated token, so "icon apple-touch-icon" matches apple-touch-icon.
        val matchesRel = expectedValues.any { expected ->
            relValue.equals(expected, ignoreCase = true) ||
                relValue.split("\\s+".toRegex()).any { token -> token.equals(expected, ignoreCase = true) }
        }
        if (matchesRel) {
            val href = attrs["href"].orEmpty()
            if (href.isNotBlank()) return href
        }
    }
    return null
}

private fun extractTitleTag(html: String): String? {
    val match = TitleTagRegex.find(html) ?: return null
    // Only the first title element is read, and an empty one returns an empty string rather than
    // null.
    return decodeHtmlEntities(match.groupValues.getOrNull(1).orEmpty().trim())
}

private fun extractBaseHost(baseUrl: String): String? {
    val clean = baseUrl.trim()
    val schemeEnd = clean.indexOf("://")
    if (schemeEnd <= 0) return null
    val authorityAndPath = clean.substring(schemeEnd + 3)
    val host = authorityAndPath.substringBefore('/').substringBefore('?').substringBefore('#').trim()
    return host.takeIf { it.isNotBlank() }?.removePrefix("www.")
}

private fun resolvePreviewUrl(baseUrl: String, candidate: String): String {
    val value = candidate.trim()
    if (value.isBlank()) return ""
    if (value.startsWith("http://", ignoreCase = true) ||
        value.startsWith("https://", ignoreCase = true)
    ) {
        return value
    }
    if (value.startsWith("//")) {
        return "https:$value"
    }

    val cleanBase = baseUrl.trim()
    val schemeEnd = cleanBase.indexOf("://")
    if (schemeEnd <= 0) return value

    val scheme = cleanBase.substring(0, schemeEnd)
    val authorityAndPath = cleanBase.substring(schemeEnd + 3)
    val host = authorityAndPath.substringBefore('/').substringBefore('?').substringBefore('#').trim()
    if (host.isBlank()) return value
    val root = "$scheme://$host"
    // Relative paths resolve against the page's folder, "../" included; where either one is not a
    // valid URI the host root stays the base.
    val fromPage = runCatching { java.net.URI(cleanBase).resolve(value).toString() }.getOrNull()

    return when {
        // A leading slash joins the bare scheme and host and drops the base path; a base path
        // /a/b.html with /img.png gives /img.png on the base host.
        value.startsWith("/") -> root + value
        value.startsWith("./") -> fromPage ?: ("$root/" + value.removePrefix("./"))
        else -> fromPage ?: ("$root/" + value.trimStart('/'))
    }
}

/**
 * Keys are lowercased, so callers look up lowercase names. A repeated attribute keeps its last
 * value. Values come back with their entities decoded once.
 */
private fun parseAttributes(tag: String): Map<String, String> {
    val attributes = linkedMapOf<String, String>()
    AttributeRegex.findAll(tag).forEach { match ->
        val key = match.groupValues.getOrNull(1).orEmpty().lowercase()
        val value = decodeHtmlEntities(match.groupValues.getOrNull(3).orEmpty())
        if (key.isNotBlank()) {
            attributes[key] = value
        }
    }
    return attributes
}

/**
 * Only these eight entities are decoded. Any others are left as written. "&amp;" goes last, so
 * the text it gives is not decoded a second time.
 */
fun decodeHtmlEntities(value: String): String {
    return value
        .replace("&quot;", "\"")
        .replace("&#34;", "\"")
        .replace("&#39;", "'")
        .replace("&apos;", "'")
        .replace("&lt;", "<")
        .replace("&gt;", ">")
        .replace("&nbsp;", " ")
        .replace("&amp;", "&")
}
