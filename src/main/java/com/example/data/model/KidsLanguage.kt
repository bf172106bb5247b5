/*
 * Lists three languages with code, badge and display name; next cycles AR to FR to EN and back.
 */
package com.example.data.model

enum class KidsLanguage(val code: String, val badge: String, val displayName: String) {
    AR("ar", "AR", "العربية"),
    FR("fr", "FR", "Français"),
    EN("en", "EN", "English");

    fun next(): KidsLanguage {
        return when (this) {
            AR -> FR
            FR -> EN
            EN -> AR
        }
    }
}
