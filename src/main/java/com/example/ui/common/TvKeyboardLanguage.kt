/*
 * Keyboard languages, each pairing a short label with a native display name.
 */
package com.example.ui.common

enum class TvKeyboardLanguage(val label: String, val displayName: String) {
    FR("FR", "Français"),
    AR("AR", "العربية");
}
