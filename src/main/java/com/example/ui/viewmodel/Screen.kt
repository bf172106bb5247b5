/*
 * Declares a fixed set of screen identifiers, each constant naming one destination the UI can
 * refer to.
 */
package com.example.ui.viewmodel

enum class Screen {
    LOGIN,
    HOME,
    LIVE,
    MOVIES,
    SERIES,
    RADIO,
    QURAN,
    KIDS,
    MATCHES,
    FAVORITES,
    PLAYER,
    ADHAN_SETTINGS,
    ADHAN_PLAYER,
    WEB_ARABIC,
    WEB_CINEMA,
    WEB_EDUCATION,
    YOUTUBE,
    NETFLIX,
    SHAHID_VIP,
    NOTIFICATION,
    SLEEP_MODE
}
