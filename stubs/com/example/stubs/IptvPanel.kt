// Stand-in for the IPTV panel that AuthGateway and ContentGateway talk to: a JDK HTTP server on
// 127.0.0.1:8080 (auth.example and main.streamhost.example point there through stubs/hosts).
// player_api.php answers user_info from the account store and, for an active account, the
// catalogue actions; /live|movie|series/user/pass/id.ext answer with a small body. The catalogue
// comes from the file named by -Dpanel.catalogue, the account store from -Dpanel.accounts (shipped:
// an expired and a banned account, no active one). addAccount and addActivationCode are for tests.
package com.example.stubs

import com.example.data.network.AuthGateway
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

object IptvPanel {
    const val PORT = 8080

    // Each Robolectric sandbox loads its own copy of this object, so the running server is kept in
    // a JVM-wide slot: the copy that calls ensureStarted takes the port over with its own store.
    private const val SERVER_SLOT = "iptv.panel.server"

    private class Account(val username: String, val password: String, val status: String, val expDate: Long?)

    private val accounts = ConcurrentHashMap<String, Account>()
    private val activationCodes = ConcurrentHashMap<String, String>()
    private val catalogue: JSONObject = read("panel.catalogue") ?: JSONObject()
    private var server: HttpServer? = null

    /** Requests answered so far (tests check that a path makes none). */
    val requestCount = AtomicInteger()

    init {
        val store = read("panel.accounts")
        val list = store?.optJSONArray("accounts") ?: JSONArray()
        for (i in 0 until list.length()) {
            val a = list.getJSONObject(i)
            val expDate = if (a.isNull("exp_date")) null else a.getLong("exp_date")
            accounts[a.getString("username")] = Account(a.getString("username"), a.getString("password"), a.getString("status"), expDate)
        }
        val codes = store?.optJSONObject("activation_codes") ?: JSONObject()
        for (code in codes.keys()) activationCodes[code] = codes.getString(code)
    }

    @Synchronized
    fun ensureStarted() {
        val slot = System.getProperties()
        if (server != null && slot[SERVER_SLOT] === server) return
        (slot[SERVER_SLOT] as? HttpServer)?.stop(0)
        server = HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0).apply {
            createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
            start()
        }
        slot[SERVER_SLOT] = server
    }

    /** Test only: adds (or replaces) an active account that expires at expDate (Unix seconds). */
    fun addAccount(username: String, password: String, expDate: Long) {
        accounts[username] = Account(username, password, "Active", expDate)
    }

    /** Test only: adds the account and an activation code that logs into it. */
    fun addActivationCode(code: String, username: String, password: String, expDate: Long) {
        addAccount(username, password, expDate)
        activationCodes[code] = username
    }

    private fun read(property: String): JSONObject? =
        System.getProperty(property)?.takeIf { it.isNotBlank() }?.let { JSONObject(File(it).readText()) }

    private fun handle(exchange: HttpExchange) {
        requestCount.incrementAndGet()
        val params = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val path = exchange.requestURI.path
        val (code, body) = if (path == "/player_api.php") playerApi(params) else stream(path, "mac" in params)
        val bytes = body.toByteArray()
        val type = when {
            path == "/player_api.php" -> "application/json"
            code != 200 -> "text/plain"
            path.endsWith(".m3u8") -> "application/vnd.apple.mpegurl"
            path.endsWith(".ts") -> "video/mp2t"
            else -> "video/mp4"
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    // An activation code comes as the username with the app's device password and its mac.
    private fun login(username: String, password: String, fromDevice: Boolean): Account? {
        val codeAccount = activationCodes[username]
        if (codeAccount != null && fromDevice && password == AuthGateway.HARDCODED_PASSWORD) return accounts[codeAccount]
        return accounts[username]?.takeIf { it.password == password }
    }

    private fun status(account: Account): String {
        val expired = account.expDate != null && account.expDate <= System.currentTimeMillis() / 1000
        return if (account.status == "Active" && expired) "Expired" else account.status
    }

    private fun userInfo(account: Account?): String {
        if (account == null) return JSONObject().put("user_info", JSONObject().put("auth", 0)).toString()
        val info = JSONObject()
            .put("username", account.username)
            .put("password", account.password)
            .put("auth", 1)
            .put("status", status(account))
            .put("exp_date", account.expDate?.toString() ?: JSONObject.NULL)
        val server = JSONObject().put("url", "main.streamhost.example").put("port", PORT.toString())
            .put("server_protocol", "http").put("timestamp_now", System.currentTimeMillis() / 1000)
        return JSONObject().put("user_info", info).put("server_info", server).toString()
    }

    private fun playerApi(params: Map<String, String>): Pair<Int, String> {
        val account = login(params["username"].orEmpty(), params["password"].orEmpty(), "mac" in params)
        val action = params["action"] ?: return 200 to userInfo(account)
        if (account == null) return 401 to userInfo(null)
        if (status(account) != "Active") return 403 to userInfo(account)
        val categoryId = params["category_id"]
        return 200 to when (action) {
            "get_live_categories" -> categories("live_categories")
            "get_vod_categories" -> categories("vod_categories")
            "get_series_categories" -> categories("series_categories")
            "get_live_streams" -> streams("live_streams", "live", categoryId)
            "get_vod_streams" -> streams("vod_streams", "movie", categoryId)
            "get_series" -> streams("series", "series", categoryId)
            "get_series_info" -> seriesInfo(params["series_id"].orEmpty())
            else -> "[]"
        }
    }

    private fun items(key: String): List<JSONObject> =
        catalogue.optJSONArray(key)?.let { list -> (0 until list.length()).map { list.getJSONObject(it) } }.orEmpty()

    private fun categories(key: String): String =
        JSONArray(items(key).map { JSONObject(it.toString()).put("parent_id", 0) }).toString()

    // Lists number their items in catalogue order and can be narrowed to one category.
    private fun streams(key: String, type: String, categoryId: String?): String =
        JSONArray(items(key).mapIndexedNotNull { index, item ->
            if (categoryId != null && item.optString("category_id") != categoryId) return@mapIndexedNotNull null
            JSONObject(item.toString()).apply { remove("episodes") }.put("num", index + 1).put("stream_type", type)
        }).toString()

    // Seasons and the per-season episode lists are built from the series' episodes.
    private fun seriesInfo(seriesId: String): String {
        val series = items("series").firstOrNull { it.optString("series_id") == seriesId } ?: return "[]"
        val episodes = series.optJSONArray("episodes") ?: JSONArray()
        val bySeason = (0 until episodes.length()).map { episodes.getJSONObject(it) }.groupBy { it.getInt("season") }.toSortedMap()
        val seasons = JSONArray(bySeason.map { (season, list) ->
            JSONObject().put("id", season).put("season_number", season).put("name", "Season $season").put("episode_count", list.size)
        })
        val episodeMap = JSONObject()
        bySeason.forEach { (season, list) -> episodeMap.put(season.toString(), JSONArray(list)) }
        val info = JSONObject(series.toString()).apply { remove("episodes") }
        return JSONObject().put("seasons", seasons).put("info", info).put("episodes", episodeMap).toString()
    }

    private fun stream(path: String, fromDevice: Boolean): Pair<Int, String> {
        val parts = path.trim('/').split('/')
        if (parts.size != 4) return 404 to "not found"
        val account = login(parts[1], parts[2], fromDevice) ?: return 401 to "unauthorized"
        if (status(account) != "Active") return 403 to "forbidden"
        val id = parts[3].substringBefore('.')
        val known = when (parts[0]) {
            "live" -> items("live_streams").any { it.optString("stream_id") == id }
            "movie" -> items("vod_streams").any { it.optString("stream_id") == id }
            "series" -> items("series").any { series ->
                val episodes = series.optJSONArray("episodes") ?: JSONArray()
                (0 until episodes.length()).any { episodes.getJSONObject(it).optString("id") == id }
            }
            else -> false
        }
        return if (known) 200 to "stand-in ${parts[0]} stream $id\n" else 404 to "not found"
    }
}
