/*
 * Defines the web screen's sections, each pairing an Arabic and an English title with the address
 * it opens first.
 */
package com.example.ui.screens.web

enum class WebMode(val titleAr: String, val titleEn: String, val defaultUrl: String) {
    ARABIC("سينما ويب عربي", "Web Arabic", "https://onlyflix.to/"),
    CINEMA("سينما ويب عالمي", "Web Cinema", "https://www.sakmad.com/"),
    MATCHES("المباريات المباشرة", "Live Matches", "https://www.yalla-shoot.com/"),
    EDUCATION("تعليم متنوع", "Education", "https://www.dzexams.com/"),
    YOUTUBE("يوتيوب", "YouTube", "https://www.youtube.com/"),
    NETFLIX("نتفليكس", "Netflix", "https://www.netflix.com/"),
    SHAHID_VIP("شاهد VIP", "Shahid VIP", "https://shahid.mbc.net/")
}
