/*
 * Stand-in for the program's realtime database (the `*.example` database hosts): one JSON tree kept
 * in memory, with the REST rules the client relies on. GET of a path gives its subtree or null; PUT
 * stores and echoes; PATCH merges; POST pushes under a new key and answers {"name": key}; DELETE
 * removes. orderBy with startAt, endAt, equalTo, limitToFirst and limitToLast filter a GET.
 */
package com.peltarix.welnelio.stubs

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

class JsonTreeStore(seed: JSONObject = JSONObject()) {
    private val root = seed
    private var lastPushTime = 0L
    private var pushCounter = 0

    private fun segments(path: String): List<String> =
        path.trim('/').split('/').filter { it.isNotEmpty() }

    /** Reads any JSON value: an object, array, string, number, boolean or null. */
    fun parseValue(body: String): Any? {
        val text = body.trim()
        if (text.isEmpty() || text == "null") return null
        val value = JSONTokener(text).nextValue()
        // Arrays always come back as objects with "0", "1" and similar keys, whereas the real
        // database returns a JSON array when most keys are sequential integers.
        return if (value == JSONObject.NULL) null else normalize(value)
    }

    /** Arrays are kept as index-keyed objects, as the real database does. */
    private fun normalize(value: Any?): Any? = when (value) {
        is JSONArray -> JSONObject().also { obj ->
            for (i in 0 until value.length()) normalize(value.opt(i))?.let { obj.put(i.toString(), it) }
        }
        is JSONObject -> JSONObject().also { obj ->
            value.keySet().forEach { key -> normalize(value.opt(key))?.let { obj.put(key, it) } }
        }
        JSONObject.NULL -> null
        else -> value
    }

    @Synchronized
    fun get(path: String): Any? {
        var node: Any? = root
        for (segment in segments(path)) {
            node = (node as? JSONObject)?.opt(segment) ?: return null
        }
        return copy(node)
    }

    private fun copy(value: Any?): Any? = if (value is JSONObject) JSONObject(value.toString()) else value

    @Synchronized
    fun put(path: String, value: Any?) {
        val parts = segments(path)
        if (parts.isEmpty()) {
            root.keySet().toList().forEach { root.remove(it) }
            (value as? JSONObject)?.let { v -> v.keySet().forEach { root.put(it, v.get(it)) } }
            return
        }
        var node = root
        for (segment in parts.dropLast(1)) {
            val child = node.optJSONObject(segment)
            node = child ?: JSONObject().also { node.put(segment, it) }
        }
        if (value == null) node.remove(parts.last()) else node.put(parts.last(), value)
        prune(parts.dropLast(1))
    }

    /** Empty objects vanish, as in the real database, so a deleted last child leaves no {} behind. */
    private fun prune(parents: List<String>) {
        for (depth in parents.size downTo 1) {
            val chain = parents.take(depth)
            var node: JSONObject = root
            for (segment in chain.dropLast(1)) node = node.optJSONObject(segment) ?: return
            if (node.optJSONObject(chain.last())?.isEmpty == true) node.remove(chain.last()) else return
        }
    }

    @Synchronized
    fun patch(path: String, value: JSONObject) {
        value.keySet().forEach { key -> put("${path.trimEnd('/')}/$key", value.opt(key)) }
    }

    /** A time-ordered key, so sorting keys gives push order. */
    @Synchronized
    fun push(path: String, value: Any?): String {
        val now = System.currentTimeMillis()
        if (now == lastPushTime) pushCounter++ else { lastPushTime = now; pushCounter = 0 }
        // Keys here are "-P" followed by zero-padded milliseconds and a counter, not the
        // 20-character push IDs the real database makes; both kinds sort in push order.
        val key = "-P" + now.toString().padStart(14, '0') + pushCounter.toString().padStart(4, '0')
        put("${path.trimEnd('/')}/$key", value)
        return key
    }

    @Synchronized
    fun delete(path: String) = put(path, null)

    /**
     * Applies a query to a GET result: orderBy a child (or "$key"/"$value"), then the
     * startAt/endAt/equalTo bounds, then limitToFirst or limitToLast.
     */
    fun query(value: Any?, params: Map<String, String>): Any? {
        val orderBy = params["orderBy"]?.let { unquote(it) } ?: return value
        val obj = value as? JSONObject ?: return value
        fun sortKey(key: String): Any? = when (orderBy) {
            "\$key" -> key
            "\$value" -> obj.opt(key)
            else -> (obj.opt(key) as? JSONObject)?.opt(orderBy)?.takeIf { it != JSONObject.NULL }
        }
        val startAt = params["startAt"]?.let { parseValue(it) }
        val endAt = params["endAt"]?.let { parseValue(it) }
        val equalTo = params["equalTo"]?.let { parseValue(it) }
        var keys = obj.keySet().sortedWith { a, b -> compareValues(sortKey(a), sortKey(b)).takeIf { it != 0 } ?: a.compareTo(b) }
        if (startAt != null) keys = keys.filter { compareValues(sortKey(it), startAt) >= 0 }
        if (endAt != null) keys = keys.filter { sortKey(it) != null && compareValues(sortKey(it), endAt) <= 0 }
        if (equalTo != null) keys = keys.filter { compareValues(sortKey(it), equalTo) == 0 }
        params["limitToFirst"]?.toIntOrNull()?.let { keys = keys.take(it) }
        params["limitToLast"]?.toIntOrNull()?.let { keys = keys.takeLast(it) }
        return JSONObject().also { out -> keys.forEach { out.put(it, obj.get(it)) } }
    }

    /** Numbers compare as numbers, then strings; null sorts first, as in the real database. */
    private fun compareValues(a: Any?, b: Any?): Int = when {
        a == null && b == null -> 0
        a == null -> -1
        b == null -> 1
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        // Booleans and objects sort after numbers here by string comparison, whereas the real
        // database puts false and true before numbers and objects after strings.
        a is Number -> -1
        b is Number -> 1
        else -> a.toString().compareTo(b.toString())
    }

    private fun unquote(text: String): String = text.trim().removeSurrounding("\"")

    companion object {
        fun toJson(value: Any?): String = when (value) {
            null -> "null"
            is JSONObject -> value.toString()
            is String -> JSONObject.quote(value)
            else -> value.toString()
        }
    }
}
