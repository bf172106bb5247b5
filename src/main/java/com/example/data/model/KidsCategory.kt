/*
 * Defines fixed categories, each with an id, three language titles and a short badge; getTitle
 * selects a title by KidsLanguage and fromKey maps free text to a category by substring matching.
 */
package com.example.data.model

enum class KidsCategory(
    val id: String,
    val titleAr: String,
    val titleFr: String,
    val titleEn: String,
    val shortBadge: String
) {
    FRENCH("french", "تعليم الفرنسية", "Apprendre le Français", "Learn French", "FR"),
    ENGLISH("english", "تعليم الإنجليزية", "Apprendre l'Anglais", "Learn English", "EN"),
    QURAN("quran", "تعليم القرآن", "Apprendre le Coran", "Learn Quran", "QUR"),
    PRAYER("prayer", "تعليم الصلاة", "Apprendre la Prière", "Learn Prayer", "PRAYER"),
    NASHEED("nasheed", "أناشيد تعليمية", "Chants Éducatifs", "Educational Songs", "NASHEED"),
    VARIOUS("various", "قصص للأطفال", "Histoires pour Enfants", "Kids Stories", "VARIOUS");

    /**
     * Exhaustive over KidsLanguage, so a new language constant requires a branch here.
     */
    fun getTitle(lang: KidsLanguage): String = when (lang) {
        KidsLanguage.AR -> titleAr
        KidsLanguage.FR -> titleFr
        KidsLanguage.EN -> titleEn
    }

    fun getFullTitle(): String {
        // For PRAYER this yields the Arabic title followed by "(Apprendre la Prière)".
        return "$titleAr ($titleFr)"
    }

    companion object {
        fun fromKey(key: String): KidsCategory {
            // Normalizing first lets " ENGLISH " match as "english".
            val k = key.trim().lowercase()
            // Branches run in order and the first hit wins: "anglais" hits ENGLISH via "ang", a
            // key with both "fran" and "eng" gives FRENCH, and an empty or unmatched key also
            // gives FRENCH.
            return when {
                k.contains("fran") || k.contains("فرنس") -> FRENCH
                k.contains("eng") || k.contains("ang") || k.contains("إنجليز") || k.contains("انجليز") -> ENGLISH
                k.contains("quran") || k.contains("coran") || k.contains("قرآن") || k.contains("قران") -> QURAN
                k.contains("prayer") || k.contains("priere") || k.contains("prière") || k.contains("صلاة") || k.contains("صلاه") || k.contains("salat") || k.contains("salah") -> PRAYER
                k.contains("nasheed") || k.contains("anasheed") || k.contains("chant") || k.contains("نشيد") || k.contains("اناشيد") || k.contains("أناشيد") -> NASHEED
                k.contains("various") || k.contains("divers") || k.contains("قصص") || k.contains("قصة") || k.contains("متنوع") || k.contains("منوع") || k.contains("autre") || k.contains("histoire") || k.contains("stories") -> VARIOUS
                else -> FRENCH // Safe Fallback
            }
        }
    }
}
