/*
 * Stand-in for the cloud functions (`https://cloud-endpoints.example/<name>`): each function takes
 * the raw JSON body and answers a JSON object; the stand-ins that register them compute it from
 * what the database stand-in holds.
 */
package com.peltarix.welnelio.stubs

import org.json.JSONObject

class FunctionsStandIn {
    private val functions = mutableMapOf<String, (JSONObject) -> JSONObject>()

    fun register(name: String, function: (JSONObject) -> JSONObject) {
        functions[name] = function
    }

    fun call(name: String, body: String): JSONObject {
        val function = functions[name] ?: throw StandInError(404, "Unknown function $name")
        val request = runCatching { JSONObject(body.ifBlank { "{}" }) }.getOrElse { throw StandInError(400, "invalid JSON") }
        return function(request)
    }
}
