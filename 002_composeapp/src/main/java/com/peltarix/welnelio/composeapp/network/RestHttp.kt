/*
 * Carries every REST call. The verb helpers add the token as an auth query parameter. Then request
 * rewrites the URL through backendUrl, sends the body, and returns the answer text or throws with
 * the server's error message. Nothing is kept between calls: each call opens and disconnects its
 * own connection.
 */
package com.peltarix.welnelio.composeapp.network

import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import org.json.JSONObject

/** The hosts that all stand for this program's one backend (database, functions, identity, bot and image APIs). */
private val backendHosts = setOf(
    "identitytoolkit.googleapis.com", "securetoken.googleapis.com", "openrouter.ai", "api-inference.huggingface.co"
)

/**
 * The backend setting: system property `welnelio.backend`, else environment `WELNELIO_BACKEND`.
 * When set, a URL on one of the backend hosts goes to that base with the same path and query;
 * when unset, or for any other host, the URL stays as written.
 */
fun backendUrl(url: String): String {
    // The system property wins over the environment variable; a blank or slash-only setting such
    // as "/" trims to empty and counts as unset.
    val base = (System.getProperty("welnelio.backend") ?: System.getenv("WELNELIO_BACKEND"))
        ?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() } ?: return url
    val host = runCatching { URI(url).host }.getOrNull() ?: return url
    // Any host ending in .example counts as a backend host too, beside the listed set.
    if (!host.endsWith(".example") && host !in backendHosts) return url
    return base + url.substringAfter(host)
}

/**
 * A null or blank token leaves the URL as it is. Otherwise the token is joined with & when a query
 * already exists: a.json?x=1 gives a.json?x=1&auth=T, while a.json gives a.json?auth=T.
 */
private fun withAuth(url: String, idToken: String?): String =
    if (idToken.isNullOrBlank()) url else url + (if ('?' in url) '&' else '?') + "auth=" + idToken

/**
 * Sends one request and returns the body; a non-2xx answer throws with the server's message
 * (`{"error":{"message":...}}` or `{"error":"..."}`), else with the status line.
 */
private fun request(method: String, url: String, body: String?, contentType: String = "application/json"): String {
    val connection = (URL(backendUrl(url)).openConnection() as HttpURLConnection).apply {
        // HttpURLConnection has no PATCH: it goes as a POST with the database's method override.
        requestMethod = if (method == "PATCH") "POST" else method
        if (method == "PATCH") setRequestProperty("X-HTTP-Method-Override", "PATCH")
        // Both timeouts are in milliseconds: 15 seconds to connect and 30 seconds for each read.
        connectTimeout = 15000
        readTimeout = 30000
        if (body != null) {
            doOutput = true
            setRequestProperty("Content-Type", contentType)
        }
    }
    try {
        // The body is written as UTF-8 before responseCode is read, since reading the code
        // completes the request.
        if (body != null) connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        val code = connection.responseCode
        // Codes of 400 and above carry their body on errorStream, which can be null; in that case
        // the text is empty.
        val stream = if (code < 400) connection.inputStream else connection.errorStream
        val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
        if (code !in 200..299) {
            val error = runCatching { JSONObject(text).opt("error") }.getOrNull()
            // An error object without a message yields a blank string, which falls through to the
            // status line, for example "HTTP 404 Not Found".
            val message = (error as? JSONObject)?.optString("message") ?: error as? String
            throw IllegalStateException(message?.takeIf { it.isNotBlank() } ?: "HTTP $code ${connection.responseMessage.orEmpty()}".trim())
        }
        return text
    } finally {
        // Runs on both success and throw, so every call releases its connection.
        connection.disconnect()
    }
}

fun getJson(path: String, idToken: String?): String = request("GET", withAuth(path, idToken), null)

fun putJson(url: String, bodyJson: String, idToken: String?): String = request("PUT", withAuth(url, idToken), bodyJson)

fun postJson(url: String, bodyJson: String, idToken: String? = null, contentType: String = "application/json"): String =
    request("POST", withAuth(url, idToken), bodyJson, contentType)

/** Merges the object's children into the node, leaving its other children in place. */
fun patchJson(url: String, bodyJson: String, idToken: String?): String = request("PATCH", withAuth(url, idToken), bodyJson)

fun deleteJson(url: String, idToken: String?): String = request("DELETE", withAuth(url, idToken), null)

/** A cloud function call: the raw JSON body in, the raw answer out. */
fun postFunctionJson(url: String, body: String, idToken: String?): String = request("POST", withAuth(url, idToken), body)
