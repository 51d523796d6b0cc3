package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.network.backendUrl
import java.io.InputStream
import java.io.OutputStream

/** Starts a Google sign-in; the launcher reports the ID token (or an error) through its callbacks. */
interface GoogleAuthLauncher {
    fun launch(preferredEmail: String?)
}

internal data class HttpRequestLine(val method: String, val path: String, val body: String)

/** Reads one HTTP/1.1 request: the request line, the headers and a Content-Length body. */
internal fun readHttpRequest(input: InputStream): HttpRequestLine {
    fun readLine(): String {
        val line = StringBuilder()
        while (true) {
            val ch = input.read()
            if (ch == -1 || ch == '\n'.code) break
            if (ch != '\r'.code) line.append(ch.toChar())
        }
        return line.toString()
    }
    val parts = readLine().split(' ')
    require(parts.size >= 2) { "Malformed request" }
    var length = 0
    while (true) {
        val header = readLine()
        if (header.isEmpty()) break
        if (header.substringBefore(':').trim().equals("Content-Length", ignoreCase = true)) {
            length = header.substringAfter(':').trim().toIntOrNull() ?: 0
        }
    }
    val body = ByteArray(length)
    var read = 0
    while (read < length) {
        val n = input.read(body, read, length - read)
        if (n < 0) break
        read += n
    }
    return HttpRequestLine(parts[0].uppercase(), parts[1], String(body, 0, read, Charsets.UTF_8))
}

internal fun respond(output: OutputStream, status: String, contentType: String, body: String) {
    val bytes = body.toByteArray(Charsets.UTF_8)
    output.write("HTTP/1.1 $status\r\nContent-Type: $contentType; charset=utf-8\r\nContent-Length: ${bytes.size}\r\nConnection: close\r\n\r\n".toByteArray())
    output.write(bytes)
    output.flush()
}

private fun String.htmlEscaped(): String =
    replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;")

/**
 * The page that obtains a Google ID token and POSTs it, as the whole body, to callbackPath. It
 * uses Google Identity Services; under the backend setting, the token comes from the stand-in's
 * Google page instead (`/google/token`), since Google's sign-in is not rebuilt here.
 */
internal fun buildGoogleAuthHtml(preferredEmail: String?, callbackPath: String): String {
    val email = preferredEmail.orEmpty().htmlEscaped()
    val standIn = backendUrl("https://accounts-google.example/google/token").takeIf { !it.startsWith("https://accounts-google.example") }
    val obtain = if (standIn != null) {
        """
        <p>Sign in with Google (stand-in of this program's backend)</p>
        <input id="email" type="email" value="$email" placeholder="Google account email">
        <button id="go" onclick="go()">Continue</button>
        <script>
        async function go() {
          const r = await fetch("$standIn", {method: "POST", body: JSON.stringify({email: document.getElementById("email").value})});
          const j = await r.json();
          if (j.id_token) send(j.id_token); else document.body.append(j.error ? j.error.message : "Sign-in failed");
        }
        </script>
        """.trimIndent()
    } else {
        """
        <script src="https://accounts.google.com/gsi/client" async defer></script>
        <div id="g_id_onload" data-client_id="YOUR_GOOGLE_CLIENT_ID" data-login_hint="$email" data-callback="onCredential"></div>
        <div class="g_id_signin" data-type="standard"></div>
        <script>function onCredential(response) { send(response.credential); }</script>
        """.trimIndent()
    }
    return """
        <!DOCTYPE html>
        <html><head><meta charset="utf-8"><title>Sign in with Google</title></head>
        <body style="font-family: sans-serif; margin: 3em">
        <script>
        async function send(token) {
          await fetch("$callbackPath", {method: "POST", body: token});
          document.body.innerHTML = "Sign-in complete. You can close this tab.";
        }
        </script>
        $obtain
        </body></html>
    """.trimIndent()
}
