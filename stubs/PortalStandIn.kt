/*
 * Stand-in for the web portal's data functions. `portalNews` and `portalMarket` answer what the
 * database stand-in holds under Portal/news and Portal/market/<source> (seeded from stubs/seed.json).
 * Weather and translation cannot be had here: `portalWeather` makes a plain report from the city's
 * name, and `translate` swaps the words a small English-Spanish word list knows.
 */
package com.peltarix.welnelio.stubs

import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject

class PortalStandIn(private val store: JsonTreeStore) {
    fun register(functions: FunctionsStandIn) {
        functions.register("portalNews") { JSONObject().put("items", listAt("Portal/news")) }
        functions.register("portalMarket") { request ->
            val source = request.optString("source").ifBlank { throw StandInError(400, "source is required") }
            JSONObject().put("items", listAt("Portal/market/$source"))
        }
        functions.register("portalWeather", ::weather)
        functions.register("translate", ::translate)
    }

    /** The children of a node in key order, as a JSON array. */
    private fun listAt(path: String): JSONArray {
        val node = store.get(path) as? JSONObject ?: return JSONArray()
        return JSONArray(node.keySet().sorted().map { node.get(it) })
    }

    private fun weather(request: JSONObject): JSONObject {
        val city = request.optString("city").trim().ifBlank { throw StandInError(400, "city is required") }
        val seed = abs(city.lowercase().hashCode())
        val temperature = 5 + seed % 30
        val conditions = listOf("Sunny", "Cloudy", "Light rain", "Windy", "Clear")
        return JSONObject()
            .put("city", city.replaceFirstChar(Char::uppercase))
            .put("temperature", "$temperature°C")
            .put("condition", conditions[seed % conditions.size])
            .put("feelsLike", "${temperature - 1 - seed % 3}°C")
            .put("humidity", "${30 + seed % 60}%")
            .put("wind", "${3 + seed % 25} km/h")
            .put("sunrise", "06:${(10 + seed % 40).toString().padStart(2, '0')}")
            .put("sunset", "18:${(10 + seed % 40).toString().padStart(2, '0')}")
            .put("pressure", "${995 + seed % 30} hPa")
            .put("visibility", "${5 + seed % 6} km")
            .put("minMax", "${temperature - 4}° / ${temperature + 3}°")
    }

    private val words = mapOf(
        "hello" to "hola", "good" to "buen", "morning" to "día", "friend" to "amigo", "friends" to "amigos", "thank" to "gracias",
        "you" to "tú", "yes" to "sí", "no" to "no", "water" to "agua", "house" to "casa", "day" to "día", "night" to "noche",
        "love" to "amor", "cat" to "gato", "dog" to "perro", "the" to "el", "and" to "y", "is" to "es", "my" to "mi",
    )

    private fun translate(request: JSONObject): JSONObject {
        val text = request.optString("text")
        val translated = Regex("[A-Za-z]+").replace(text) { match ->
            val word = words[match.value.lowercase()] ?: return@replace match.value
            if (match.value[0].isUpperCase()) word.replaceFirstChar(Char::uppercase) else word
        }
        // The target field is echoed back but never used: the text is always mapped from English
        // to Spanish word by word, whatever language the request names.
        return JSONObject().put("translation", translated).put("target", request.optString("target", "es"))
    }
}
