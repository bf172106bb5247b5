/*
 * Decides which WebView navigations and resource loads to suppress, and supplies what a WebView
 * client needs to do so: a host list, an empty substitute response and a script for pages.
 * shouldBlockRedirect is strict: blank input, any scheme other than http(s), certain store,
 * shopping and betting substrings, and listed hosts are all blocked. isAdUrl is lenient:
 * non-network schemes and media-looking URLs pass before the host is checked, and parse failures
 * pass too. Both methods match hosts against AD_DOMAINS in the same way.
 */
package com.example.data.web

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream
import java.util.Locale

object AdBlockEngine {

    /**
     * A lowercased host matches an entry when it is equal to it or ends with "." plus the entry.
     * So "ads.doubleclick.net" matches "doubleclick.net", while "notdoubleclick.net" does not. An
     * entry such as "play.google.com" covers that host and its subdomains, not "google.com". The
     * set is scanned in a loop rather than looked up, so each check walks every entry.
     */
    private val AD_DOMAINS = hashSetOf(
        "doubleclick.net",
        "googlesyndication.com",
        "googleadservices.com",
        "google-analytics.com",
        "amazon-adsystem.com",
        "criteo.com",
        "criteo.net",
        "adnxs.com",
        "adroll.com",
        "taboola.com",
        "outbrain.com",
        "zergnet.com",
        "mgid.com",
        "revcontent.com",
        "scorecardresearch.com",
        "quantserve.com",
        "infolinks.com",
        "bidvertiser.com",
        "yieldmanager.com",
        "pubmatic.com",
        "rubiconproject.com",
        "openx.net",
        "smartadserver.com",
        "casalemedia.com",
        "contextweb.com",
        "advertising.com",
        "popads.net",
        "popcash.net",
        "adcash.com",
        "propellerads.com",
        "propellerclick.com",
        "exoclick.com",
        "trafficjunky.com",
        "juicyads.com",
        "adsterra.com",
        "clickadu.com",
        "hilltopads.net",
        "hilltopads.com",
        "monetag.com",
        "adreactor.com",
        "adsupply.com",
        "yllix.com",
        "clicksor.com",
        "chitika.com",
        "popunder.net",
        "adxcore.com",
        "adcolony.com",
        "vungle.com",
        "applovin.com",
        "unityads.unity3d.com",
        "mraid.org",
        "leadbolt.com",
        "admaven.com",
        "adtrue.com",
        "clarium.global",
        "richaudience.com",
        "teads.tv",
        "spotxchange.com",
        "springserve.com",
        "anyclip.com",
        "aliexpress.com",
        "aliexpress.ru",
        "alibabaclick.com",
        "alibaba.com",
        "temu.com",
        "shein.com",
        "shopee.com",
        "lazada.com",
        "play.google.com",
        "apps.apple.com",
        "1xbet.com",
        "1xbet-stat.com",
        "bet365.com",
        "mostbet.com",
        "melbet.com",
        "linebet.com",
        "vave.com",
        "spinbetter.com",
        "adexc.net",
        "deloton.com",
        "dexpredict.com",
        "pushwelcome.com",
        "directrev.com",
        "coinhive.com",
        "coin-hive.com",
        "jsecoin.com",
        "crypto-loot.com",
        "ad-delivery.net",
        "adk2x.com",
        "adsmol.com",
        "adforgames.com",
        "delivery.adrecover.com",
        "adskeeper.co.uk",
        "adskeeper.com",
        "mediavenus.biz",
        "onclkds.com",
        "onclickpredictiv.com",
        "onclickmega.com",
        "onclickperformance.com",
        "trafficstars.com",
        "trv1px.com",
        "gloaphoo.net",
        "bidgear.com",
        "galaksion.com",
        "tsyndicate.com",
        "tsyndicate.net"
    )

    /**
     * Returns true to block. Null or blank input is blocked.
     */
    fun shouldBlockRedirect(urlString: String?): Boolean {
        if (urlString.isNullOrBlank()) return true
        val urlLower = urlString.trim().lowercase(Locale.ROOT)

        // Block non-HTTP(S) schemes (intent, tg, mailto, market, tel, etc.)
        if (!urlLower.startsWith("http://") && !urlLower.startsWith("https://")) {
            return true
        }

        // Block redirects to app stores, shopping and betting sites
        if (urlLower.contains("play.google.com/store") ||
            urlLower.contains("market.android.com") ||
            urlLower.contains("apps.apple.com") ||
            urlLower.contains("aliexpress") ||
            urlLower.contains("alibabaclick") ||
            urlLower.contains("temu.com") ||
            urlLower.contains("shein.com") ||
            urlLower.contains("1xbet") ||
            urlLower.contains("bet365") ||
            urlLower.contains("mostbet")
        ) {
            // These are substring tests on the whole lowercased URL, path and query included. A
            // query parameter mentioning temu.com therefore blocks the URL even when the host is
            // not listed.
            return true
        }

        // Parsing uses the trimmed original string. A URL with no host, or one that throws while
        // parsing, is allowed, unlike blank input, which was blocked above.
        return try {
            val uri = Uri.parse(urlString.trim())
            val host = uri.host?.lowercase(Locale.ROOT) ?: return false
            for (domain in AD_DOMAINS) {
                if (host == domain || host.endsWith(".$domain")) {
                    return true
                }
            }
            false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * A null request or a null URL counts as not an ad; otherwise the URL string goes to isAdUrl.
     */
    fun isAdRequest(request: WebResourceRequest?): Boolean {
        if (request == null) return false
        val url = request.url ?: return false
        return isAdUrl(url.toString())
    }

    /**
     * Returns true only when a parsable host is on AD_DOMAINS or is a subdomain of one. Unlike
     * shouldBlockRedirect, the string is not trimmed, so leading whitespace defeats the scheme
     * checks below.
     */
    fun isAdUrl(urlString: String): Boolean {
        if (urlString.isBlank()) return false
        return try {
            val urlLower = urlString.lowercase(Locale.ROOT)
            // Do not block standard resources or local streams
            if (urlLower.startsWith("blob:") ||
                urlLower.startsWith("data:") ||
                urlLower.startsWith("mediastream:") ||
                urlLower.startsWith("javascript:") ||
                urlLower.startsWith("about:") ||
                urlLower.startsWith("file:") ||
                urlLower.startsWith("content:")
            ) {
                return false
            }

            // Exclude paths that look like streaming video chunks or video players
            if (urlLower.contains(".mp4") ||
                urlLower.contains(".m3u8") ||
                urlLower.substringBefore('?').endsWith(".ts") ||
                urlLower.contains(".m4s") ||
                urlLower.contains(".mpd") ||
                urlLower.contains(".webm") ||
                urlLower.contains(".mkv") ||
                urlLower.contains(".aac") ||
                urlLower.contains(".mp3") ||
                urlLower.contains(".vtt") ||
                urlLower.contains(".srt") ||
                urlLower.contains("/hls/") ||
                urlLower.contains("/dash/") ||
                urlLower.contains("/segment") ||
                urlLower.contains("/chunk") ||
                urlLower.contains("/manifest") ||
                urlLower.contains("/playlist") ||
                urlLower.contains("jwplayer") ||
                urlLower.contains("video.js") ||
                urlLower.contains("hls.js") ||
                urlLower.contains("plyr")
            ) {
                // The media checks run before the host check, so a listed ad host is let through
                // if its URL contains ".mp4", "/playlist", "plyr" and so on anywhere, query
                // included. ".ts" only counts at the end of the path, with the query cut off. For
                // example, "seg1.ts?token=1" passes, but "app.ts.js" goes on to the host check.
                return false
            }

            val uri = Uri.parse(urlString)
            // URLs without a host, and those that throw during parsing, are treated as not ads.
            val host = uri.host?.lowercase(Locale.ROOT) ?: return false

            // Block if host is a known ad/tracker domain or a subdomain of one
            for (domain in AD_DOMAINS) {
                if (host == domain || host.endsWith(".$domain")) {
                    return true
                }
            }
            false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Builds a text/plain response with a zero-byte body, for a WebView client to return in place
     * of a blocked resource. Each call creates a new stream, because a stream can only be read
     * once.
     */
    fun createEmptyResourceResponse(): WebResourceResponse {
        return WebResourceResponse(
            "text/plain",
            "UTF-8",
            ByteArrayInputStream(ByteArray(0))
        )
    }

    /**
     * A raw string, so the script's backslash-free JavaScript and backtick CSS template are passed
     * through as written. It makes window.open return null, silences alert, makes every confirm
     * read as cancelled and makes prompt return null. It then adds the hiding styles once, with
     * the '__adblock_styles' id preventing duplicates when the script is injected again. The
     * styles go into head, or into documentElement if there is no head. Each step has its own try,
     * so one failure doesn't stop the rest.
     */
    const val AD_BLOCK_JS_INJECTION = """
        (function() {
            // Suppress window.open popups
            try {
                window.open = function() { return null; };
            } catch(e) {}

            // Suppress dialog spam
            try {
                window.alert = function() {};
                window.confirm = function() { return false; };
                window.prompt = function() { return null; };
            } catch(e) {}

            // Basic CSS for known ad banners
            try {
                if (!document.getElementById('__adblock_styles')) {
                    var style = document.createElement('style');
                    style.type = 'text/css';
                    style.id = '__adblock_styles';
                    style.innerHTML = `
                        .adsbygoogle, .mgid-ad, .taboola-ad, .outbrain-ad,
                        iframe[src*="doubleclick"], iframe[src*="googleads"],
                        div[class*="adbanner"], div[class*="advertisement"] {
                            display: none !important;
                            visibility: hidden !important;
                            height: 0px !important;
                            width: 0px !important;
                            opacity: 0 !important;
                            pointer-events: none !important;
                        }
                    `;
                    if (document.head) {
                        document.head.appendChild(style);
                    } else if (document.documentElement) {
                        document.documentElement.appendChild(style);
                    }
                }
            } catch(e) {}
        })();
    """
}
