/*
 * Stand-in for the sign-in service (the identity and secure-token endpoints): accounts with email
 * and password kept in memory, ID and refresh tokens issued per sign-in, and errors in the shape the
 * client reads ({"error":{"message":"EMAIL_EXISTS"}}). Google sign-in is not rebuilt: tokens issued
 * by the stand-in's Google page (issueGoogleToken) are what signInWithIdp accepts.
 */
package com.peltarix.welnelio.stubs

import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class StandInError(val status: Int, message: String) : Exception(message)

class IdentityStandIn {
    private data class Account(val email: String, var password: String?, val localId: String)

    private val accounts = ConcurrentHashMap<String, Account>()
    private val refreshTokens = ConcurrentHashMap<String, String>()
    private val googleTokens = ConcurrentHashMap<String, String>()
    /** Password-reset mails "sent", newest last: what the stand-in's operator can read back. */
    val sentResetMails: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    private fun fail(message: String): Nothing = throw StandInError(400, message)

    /**
     * The ID token is a random string, whereas the real identity service issues a JWT, so code
     * that decodes the token's claims gets nothing from these tokens.
     */
    private fun session(account: Account): JSONObject {
        val refreshToken = "refresh-" + UUID.randomUUID()
        refreshTokens[refreshToken] = account.email
        return JSONObject()
            .put("kind", "identitytoolkit#VerifyPasswordResponse")
            .put("localId", account.localId)
            .put("email", account.email)
            .put("idToken", "id-" + UUID.randomUUID())
            .put("refreshToken", refreshToken)
            .put("expiresIn", "3600")
    }

    /** Handles `/v1/accounts:<action>`. */
    fun accounts(action: String, body: String): JSONObject {
        val request = runCatching { JSONObject(body) }.getOrElse { fail("INVALID_JSON") }
        val email = request.optString("email").trim().lowercase()
        return when (action) {
            "signUp" -> {
                if (!email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) fail("INVALID_EMAIL")
                val password = request.optString("password")
                // An empty password also gives WEAK_PASSWORD here, whereas the real service
                // answers MISSING_PASSWORD.
                if (password.length < 6) fail("WEAK_PASSWORD : Password should be at least 6 characters")
                val account = Account(email, password, UUID.randomUUID().toString().replace("-", "").take(28))
                if (accounts.putIfAbsent(email, account) != null) fail("EMAIL_EXISTS")
                session(account)
            }
            "signInWithPassword" -> {
                if (email.isEmpty()) fail("INVALID_EMAIL")
                val account = accounts[email] ?: fail("EMAIL_NOT_FOUND")
                // An empty password gives INVALID_PASSWORD here, whereas the real service answers
                // MISSING_PASSWORD.
                if (account.password != request.optString("password")) fail("INVALID_PASSWORD")
                session(account)
            }
            "signInWithIdp" -> {
                val form = parseForm(request.optString("postBody"))
                val token = form["id_token"] ?: form["access_token"] ?: fail("INVALID_IDP_RESPONSE")
                val googleEmail = googleTokens.remove(token) ?: fail("INVALID_IDP_RESPONSE : the token was not issued by this sign-in page")
                val account = accounts.computeIfAbsent(googleEmail) {
                    Account(googleEmail, null, UUID.randomUUID().toString().replace("-", "").take(28))
                }
                session(account).put("providerId", "google.com")
            }
            "sendOobCode" -> {
                if (request.optString("requestType") != "PASSWORD_RESET") fail("INVALID_REQ_TYPE")
                if (!accounts.containsKey(email)) fail("EMAIL_NOT_FOUND")
                sentResetMails += email
                JSONObject().put("email", email)
            }
            else -> throw StandInError(404, "Unknown accounts action $action")
        }
    }

    /** Handles `/v1/token` (form body grant_type=refresh_token&refresh_token=...). */
    fun token(body: String): JSONObject {
        val form = parseForm(body)
        if (form["grant_type"] != "refresh_token") fail("INVALID_GRANT_TYPE")
        val email = form["refresh_token"]?.let { refreshTokens[it] } ?: fail("INVALID_REFRESH_TOKEN")
        val account = accounts[email] ?: fail("USER_NOT_FOUND")
        val next = session(account)
        return JSONObject()
            .put("id_token", next.getString("idToken"))
            .put("refresh_token", form["refresh_token"])
            .put("user_id", account.localId)
            .put("expires_in", "3600")
    }

    /** A JWT-shaped token that stands for a Google sign-in of this email, good for one signInWithIdp. */
    fun issueGoogleToken(email: String): String {
        val token = "google.${UUID.randomUUID()}.stand-in"
        googleTokens[token] = email.trim().lowercase()
        return token
    }

    companion object {
        fun parseForm(body: String): Map<String, String> = body.split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
    }
}
