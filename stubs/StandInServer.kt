/*
 * The stand-in backend: one local HTTP server (JDK's HttpServer) behind the program's backend
 * setting. It routes `/v1/accounts:*` and `/v1/token` to the sign-in stand-in, `/google/token` to
 * the stand-in Google page's token issue, the bot and image paths to BotStandIn, `<path>.json` to
 * the database stand-in, any other POST to the cloud functions and any other GET to the media and
 * web-page stand-in. `/operator/approveDriver` is the stand-in operator's approval of a driver
 * application, `/rideStatus` a ride's public status page. Start: `mvn -q test-compile
 * exec:java@stub` (port 8787, or the first argument; a seed file as the second, else
 * stubs/seed.json).
 */
package com.peltarix.welnelio.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import org.json.JSONObject

class StandInServer(port: Int = 0, seed: JSONObject = JSONObject()) {
    val store = JsonTreeStore(seed)
    val identity = IdentityStandIn()
    val functions = FunctionsStandIn()
    val media = MediaStandIn()
    val ride = RideStandIn(store, media)
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    init {
        server.executor = Executors.newFixedThreadPool(8)
        server.createContext("/") { exchange -> handle(exchange) }
        functions.register("uploadMedia", media::upload)
        PortalStandIn(store).register(functions)
        ride.register(functions)
    }

    fun start(): StandInServer = apply { server.start() }

    fun stop() {
        server.stop(0)
        (server.executor as? java.util.concurrent.ExecutorService)?.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.rawPath
            val method = exchange.requestHeaders.getFirst("X-HTTP-Method-Override")?.uppercase() ?: exchange.requestMethod.uppercase()
            val body = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
            when {
                path.startsWith("/v1/accounts:") -> send(exchange, 200, identity.accounts(path.substringAfter(':'), body).toString())
                path == "/v1/token" -> send(exchange, 200, identity.token(body).toString())
                // Any posted email gets an ID token at once, with no password or consent step,
                // unlike Google's sign-in, which authenticates the user before it issues one.
                path == "/google/token" -> send(exchange, 200, JSONObject().put("id_token",
                    identity.issueGoogleToken(JSONObject(body).optString("email").ifBlank { throw StandInError(400, "MISSING_EMAIL") })).toString())
                path.endsWith("/chat/completions") -> send(exchange, 200, BotStandIn.chat(body).toString())
                path.startsWith("/models/") -> send(exchange, 200, BotStandIn.image(body), "image/png")
                path == "/operator/approveDriver" -> send(exchange, 200, ride.approveDriver(JSONObject(body).getString("uid")).toString())
                path == "/rideStatus" -> send(exchange, 200, ride.statusPage(query(exchange)["rideId"].orEmpty()).toByteArray(), "text/html; charset=utf-8")
                path.endsWith(".json") -> database(exchange, method, URLDecoder.decode(path.removeSuffix(".json"), "UTF-8"), body)
                method == "POST" -> send(exchange, 200, functions.call(path.trim('/'), body).toString())
                method == "GET" -> media.serve(path)?.let { (bytes, type) -> send(exchange, 200, bytes, type) }
                    ?: throw StandInError(404, "Not found: $path")
                else -> throw StandInError(404, "Not found: $path")
            }
        } catch (e: StandInError) {
            send(exchange, e.status, JSONObject().put("error", JSONObject().put("code", e.status).put("message", e.message)).toString())
        } catch (e: Exception) {
            send(exchange, 500, JSONObject().put("error", JSONObject().put("code", 500).put("message", e.toString())).toString())
        }
    }

    private fun query(exchange: HttpExchange): Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun database(exchange: HttpExchange, method: String, path: String, body: String) {
        val params = query(exchange)
        val answer: Any? = when (method) {
            "GET" -> store.query(store.get(path), params)
            "PUT" -> store.parseValue(body).also { store.put(path, it) }
            "PATCH" -> (store.parseValue(body) as? JSONObject ?: throw StandInError(400, "PATCH needs an object"))
                .also { store.patch(path, it) }
            "POST" -> JSONObject().put("name", store.push(path, store.parseValue(body)))
            "DELETE" -> null.also { store.delete(path) }
            else -> throw StandInError(405, "Method $method not allowed")
        }
        send(exchange, 200, JsonTreeStore.toJson(answer))
    }

    private fun send(exchange: HttpExchange, status: Int, text: String) =
        send(exchange, status, text.toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray, contentType: String) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.responseHeaders.set("Access-Control-Allow-Origin", "*")
        exchange.sendResponseHeaders(status, bytes.size.toLong().takeIf { it > 0 } ?: -1)
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8787
    val seedFile = args.getOrNull(1)?.let(::File) ?: File("stubs/seed.json").takeIf { it.exists() }
    val seed = seedFile?.let { JSONObject(it.readText()) } ?: JSONObject()
    val server = StandInServer(port, seed).start()
    println("Stand-in backend on ${server.baseUrl} (set -Dwelnelio.backend=${server.baseUrl} or WELNELIO_BACKEND)")
    Thread.currentThread().join()
}
