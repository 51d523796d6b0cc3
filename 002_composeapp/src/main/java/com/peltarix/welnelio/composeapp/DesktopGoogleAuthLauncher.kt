/*
 * Runs Google sign-in on the desktop by binding a loopback HTTP server to a port the OS picks,
 * opening the system browser at its /google-auth page, and waiting on a daemon thread for that
 * page to POST an ID token to a random callback path. The token is passed to onGoogleIdToken and
 * failures to onError. onError can fire synchronously inside launch, so both callbacks should be
 * set before calling it. serverSocket holds the current server so that a new launch or a failed
 * browser open can close it, and closing it ends the accept loop.
 */
package com.peltarix.welnelio.composeapp

import java.awt.Desktop
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import kotlin.concurrent.thread

internal class DesktopGoogleAuthLauncher : GoogleAuthLauncher {
    @Volatile
    var onGoogleIdToken: (String) -> Unit = {}

    @Volatile
    var onError: (String) -> Unit = {}

    @Volatile
    private var serverSocket: ServerSocket? = null

    override fun launch(preferredEmail: String?) {
        // Closes any server left from an earlier launch so that only one is listening.
        stopServer()
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            onError("Google sign-in requires a desktop browser.")
            return
        }

        // Local loopback server that serves the sign-in page and receives the ID token callback.
        val server = runCatching {
            // Port 0 lets the OS choose a free port, the backlog is 1, and binding to localhost
            // keeps the server off external interfaces.
            ServerSocket(0, 1, InetAddress.getByName("localhost"))
        }.getOrElse { error ->
            onError(error.message ?: "Failed to start Google sign-in server")
            // This return leaves launch itself, because getOrElse is inline.
            return
        }

        serverSocket = server
        val port = server.localPort
        // 32 random bytes in unpadded URL-safe Base64 give a 43-character segment, so the callback
        // path cannot be guessed.
        val callbackPath = "/callback/${newCallbackKey()}"
        // A null email is encoded as an empty value, giving "email=".
        val url = "http://localhost:$port/google-auth?email=${
            URLEncoder.encode(preferredEmail ?: "", StandardCharsets.UTF_8)
        }"

        thread(name = "GoogleAuthServer", isDaemon = true) {
            try {
                while (!server.isClosed) {
                    val socket: Socket = server.accept()
                    // break cannot leave the socket.use lambda, so this flag carries the result
                    // out and stops the loop once the callback connection is closed.
                    var finished = false
                    socket.use { client ->
                        val request = runCatching { readHttpRequest(client.getInputStream()) }.getOrNull() ?: return@use
                        when {
                            request.method == "GET" && request.path.startsWith("/google-auth") -> {
                                val html = buildGoogleAuthHtml(preferredEmail, callbackPath = callbackPath)
                                respond(client.getOutputStream(), "200 OK", "text/html", html)
                            }

                            // MessageDigest.isEqual needs an exact byte match and does not stop at
                            // the first differing byte, so a callback path with a query string
                            // will not match.
                            request.method == "POST" && pathMatches(request.path, callbackPath) -> {
                                // A blank body skips onGoogleIdToken, but the server still
                                // responds and shuts down.
                                val token = request.body.trim()
                                if (token.isNotBlank()) {
                                    onGoogleIdToken(token)
                                }
                                respond(
                                    client.getOutputStream(),
                                    "200 OK",
                                    "text/html",
                                    "<html><body>Sign-in complete. You can close this tab.</body></html>",
                                )
                                stopServer()
                                finished = true
                            }

                            else -> {
                                respond(client.getOutputStream(), "404 Not Found", "text/plain", "Not found")
                            }
                        }
                    }
                    if (finished) {
                        break
                    }
                }
            } catch (error: Exception) {
                // Closing the socket from stopServer() ends accept(); that is not reported as an error.
                if (!server.isClosed) {
                    onError(error.message ?: "Google sign-in failed")
                }
            } finally {
                // Closes this thread's own socket however the loop ends, even if serverSocket has
                // since been cleared.
                runCatching { server.close() }
            }
        }

        // The socket is already bound, so the browser's request waits in the backlog even if the
        // thread has not reached accept yet.
        runCatching {
            Desktop.getDesktop().browse(URI(url))
        }.onFailure { error ->
            stopServer()
            onError(error.message ?: "Failed to open browser")
        }
    }

    private fun stopServer() {
        runCatching { serverSocket?.close() }
        serverSocket = null
    }

    private fun newCallbackKey(): String {
        val bytes = ByteArray(32)
        SecureRandom().nextBytes(bytes)
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    private fun pathMatches(actual: String, expected: String): Boolean =
        MessageDigest.isEqual(
            actual.toByteArray(StandardCharsets.UTF_8),
            expected.toByteArray(StandardCharsets.UTF_8),
        )
}
