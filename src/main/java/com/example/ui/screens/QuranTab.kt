/*
 * Four fixed tab choices, listed in declaration order.
 */
package com.example.ui.screens

enum class QuranTab {
    QURAN_AUDIO,
    PROPHETS,
    LIBRARY,
    ADKAR
}
