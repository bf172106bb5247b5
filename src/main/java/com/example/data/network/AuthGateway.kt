/*
 * Checks a user's credentials against a remote HTTP endpoint and turns the JSON reply into an
 * AuthResult. authenticate cleans the input and builds two URL variants that differ only in extra
 * device parameters, then tries them in turn. A definite verdict (success, expired, banned or
 * disabled, HTTP 401/403) returns at once. Softer failures record an error and move on to the next
 * URL. If every URL fails, the last recorded error resource and optional message are returned. The
 * OkHttpClient is the only state shared between calls.
 */
package com.example.data.network

import android.util.Log
import com.example.R
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * A singleton with no per-call state: each authenticate call works only on its own locals.
 */
object AuthGateway {
    private const val TAG = "AuthGateway"
    const val AUTH_SERVER_URL = "http://auth.example:8080"

    // Device details sent with the extended request
    const val HARDCODED_MAC = "00:00:00:00:00:00"
    /**
     * Compared case-insensitively with the cleaned password to decide which URL variant is tried
     * first.
     */
    const val HARDCODED_PASSWORD = "PASSWORD_PLACEHOLDER"
    const val HARDCODED_APPNAME = "APP_NAME_PLACEHOLDER"

    // Error message string resources
    val RES_EXPIRED: Int = R.string.error_expired
    /**
     * The default outcome when no attempt records anything more specific.
     */
    val RES_INVALID_CREDENTIALS: Int = R.string.error_invalid_credentials
    val RES_DISABLED: Int = R.string.error_disabled
    val RES_NETWORK_ERROR: Int = R.string.error_network
    val RES_ENTER_USERNAME: Int = R.string.error_enter_username
    val RES_ENTER_PASSWORD: Int = R.string.error_enter_password

    /**
     * Built once and reused by every call; each attempt waits at most 15 s to connect and 15 s per
     * read.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Runs on the IO dispatcher because execute() below blocks the calling thread.
     */
    suspend fun authenticate(usernameInput: String, passwordInput: String): AuthResult = withContext(Dispatchers.IO) {
        val username = usernameInput
            .replace("\u200B", "").replace("\uFEFF", "").replace("\u00A0", "")
            .replace("\r", "").replace("\n", "").trim()
        val password = passwordInput
            .replace("\u200B", "").replace("\uFEFF", "")
            .replace("\r", "").replace("\n", "").trim()

        // Runs after cleaning, so input made only of invisible characters counts as empty and no
        // request is sent.
        if (username.isEmpty()) {
            return@withContext AuthResult(false, RES_ENTER_USERNAME)
        }
        if (password.isEmpty()) {
            return@withContext AuthResult(false, RES_ENTER_PASSWORD)
        }

        // Encoding keeps '&' or '=' in a credential from splitting the query, e.g. "a&b" becomes
        // "a%26b"; if encoding throws, the raw text is used.
        val encodedUser = try { java.net.URLEncoder.encode(username, "UTF-8") } catch (e: Exception) { username }
        val encodedPass = try { java.net.URLEncoder.encode(password, "UTF-8") } catch (e: Exception) { password }

        val standardUrl = "$AUTH_SERVER_URL/player_api.php?username=$encodedUser&password=$encodedPass"
        // Same query plus the fixed mac and appname parameters.
        val specialUrl = "$AUTH_SERVER_URL/player_api.php?username=$encodedUser&password=$encodedPass&mac=$HARDCODED_MAC&appname=$HARDCODED_APPNAME"

        // Try special URL first if using the hardcoded service password, otherwise try normal first
        val urlsToTry = if (password.equals(HARDCODED_PASSWORD, ignoreCase = true)) {
            listOf(specialUrl, standardUrl)
        } else {
            listOf(standardUrl, specialUrl)
        }

        // These three values carry the outcome of failed attempts across loop iterations; only the
        // final values are reported.
        var lastError: Int = RES_INVALID_CREDENTIALS
        var lastErrorString: String? = null
        var hasNetworkError = false

        // continue moves on to the next URL, while return@withContext ends the whole call without
        // trying the rest.
        for (url in urlsToTry) {
            // Credentials are in the query string, so only the part before it is logged
            Log.d(TAG, "Authenticating against Xtream API endpoint: ${url.substringBefore('?')}")
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "DrakCinema/2.0")
                .header("Accept", "application/json")
                .header("Cache-Control", "no-cache, no-store")
                .build()

            try {
                // use closes the response on every path, including continue and return.
                httpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        Log.e(TAG, "Auth server HTTP error code: ${response.code} for ${url.substringBefore('?')}")
                        // 401/403 ends the call as expired without trying the other URL, 5xx marks
                        // a server error, and any other code means invalid credentials.
                        when (response.code) {
                            401, 403 -> return@withContext AuthResult(false, RES_EXPIRED)
                            500, 502, 503, 504 -> {
                                hasNetworkError = true
                                lastError = RES_NETWORK_ERROR
                                lastErrorString = "Erreur serveur (${response.code}). Veuillez réessayer plus tard."
                            }
                            else -> {
                                lastError = RES_INVALID_CREDENTIALS
                            }
                        }
                        continue
                    }

                    // A missing body is treated the same as an empty one.
                    val body = response.body?.string()?.trim() ?: ""
                    if (body.isBlank()) {
                        hasNetworkError = true
                        lastError = RES_NETWORK_ERROR
                        continue
                    }

                    // Anything that is not a JSON object (an HTML error page, for example) counts
                    // as server trouble, not as bad credentials.
                    val json = try {
                        JSONObject(body)
                    } catch (e: Exception) {
                        Log.e(TAG, "Non-JSON response from auth server: $body", e)
                        hasNetworkError = true
                        lastError = RES_NETWORK_ERROR
                        lastErrorString = "Réponse serveur inattendue"
                        continue
                    }

                    // If user_info is missing, check top-level auth status
                    val userInfo = json.optJSONObject("user_info")
                    if (userInfo == null) {
                        // The server may send auth as either a number or a string, so both forms
                        // are checked for "0".
                        val topAuth = json.optInt("auth", -1)
                        val topAuthStr = json.optString("auth", "")
                        if (topAuth == 0 || topAuthStr == "0") {
                            lastError = RES_INVALID_CREDENTIALS
                        } else {
                            hasNetworkError = true
                            lastError = RES_NETWORK_ERROR
                        }
                        continue
                    }

                    // Parse authentication response from user_info block
                    val authInt = userInfo.optInt("auth", -1)
                    val authStr = userInfo.optString("auth", "")
                    val statusVal = userInfo.optString("status", "").trim()
                    
                    // isNull is true both for a missing key and for JSON null, and either one
                    // gives a Kotlin null here.
                    val expDateRawVal = if (userInfo.isNull("exp_date")) null else userInfo.optString("exp_date", "")

                    // Check auth status
                    if (authInt == 0 || authStr == "0") {
                        lastError = RES_INVALID_CREDENTIALS
                        continue
                    }

                    // Check expiration status based on timestamp
                    val isExpired = statusVal.equals("Expired", ignoreCase = true)
                    // exp_date is read as Unix seconds; blank, "null", "0", non-numeric or
                    // non-positive values mean no expiry. With exp_date "1700000000" and a current
                    // time past that second, the account is expired.
                    val isExpDateTooOld = if (!expDateRawVal.isNullOrBlank() && expDateRawVal != "null" && expDateRawVal != "0") {
                        val expTimestamp = expDateRawVal.toLongOrNull()
                        if (expTimestamp != null && expTimestamp > 0) {
                            // Converts milliseconds to seconds to match exp_date.
                            val currentTimestamp = System.currentTimeMillis() / 1000
                            currentTimestamp > expTimestamp
                        } else {
                            false
                        }
                    } else {
                        false
                    }

                    if (isExpired) {
                        return@withContext AuthResult(false, RES_EXPIRED)
                    }

                    if (isExpDateTooOld) {
                        return@withContext AuthResult(false, RES_EXPIRED)
                    }

                    // Check if status is banned or disabled
                    if (statusVal.equals("Banned", ignoreCase = true) || statusVal.equals("Disabled", ignoreCase = true)) {
                        return@withContext AuthResult(false, RES_DISABLED)
                    }

                    // Since expired, banned and disabled statuses have already returned, any
                    // non-blank status passes here. For example, auth missing (-1) with status
                    // "Trial" is accepted, while auth -1 with a blank status is rejected.
                    val isAuthenticated = authInt == 1 || authStr == "1" ||
                        statusVal.equals("Active", ignoreCase = true) ||
                        (statusVal.isNotBlank() && !statusVal.equals("Disabled", ignoreCase = true) && !statusVal.equals("Banned", ignoreCase = true) && !statusVal.equals("Expired", ignoreCase = true))

                    if (!isAuthenticated) {
                        lastError = RES_INVALID_CREDENTIALS
                        continue
                    }

                    // Parse and map real credentials (realUsername and realPassword) from the response
                    val rawRealUser = userInfo.optString("username", "").trim()
                    val rawRealPass = userInfo.optString("password", "").trim()
                    
                    // A literal "null" string in the reply is treated as an absent value.
                    val actualRealUser = if (rawRealUser.isNotBlank() && !rawRealUser.equals("null", ignoreCase = true)) {
                        rawRealUser
                    } else {
                        null
                    }
                    
                    val actualRealPass = if (rawRealPass.isNotBlank() && !rawRealPass.equals("null", ignoreCase = true)) {
                        rawRealPass
                    } else {
                        null
                    }

                    // The entered username is used when the reply gives none.
                    val finalRealUser = actualRealUser ?: username
                    val fallbackPass = if (password.isNotBlank()) password else HARDCODED_PASSWORD
                    val finalRealPass = actualRealPass ?: fallbackPass

                    Log.d(TAG, "Authentication successful for user: $username, realUsername: $finalRealUser, status: $statusVal, expDate: $expDateRawVal")
                    // Positional arguments: success, with no error resource and no error message.
                    return@withContext AuthResult(
                        true,
                        null,
                        null,
                        username,
                        finalRealUser,
                        finalRealPass,
                        statusVal,
                        expDateRawVal
                    )
                }
            } catch (e: Exception) {
                // Catches timeouts, connection failures and any other exception from the request;
                // the loop then goes on to the next URL.
                Log.e(TAG, "Network exception during authentication query [${url.substringBefore('?')}]", e)
                hasNetworkError = true
                lastError = RES_NETWORK_ERROR
                lastErrorString = "Erreur de connexion au serveur"
            }
        }

        // Report the network error when the last failure was a network/server error
        val finalError = if (hasNetworkError && lastError == RES_NETWORK_ERROR) {
            RES_NETWORK_ERROR
        } else {
            lastError
        }

        // lastErrorString is set only on some failure paths, so it may be null.
        return@withContext AuthResult(
            false,
            finalError,
            lastErrorString
        )
    }
}
