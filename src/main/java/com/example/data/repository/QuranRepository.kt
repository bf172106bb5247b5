/*
 * Holds a fixed, in-memory catalogue of the 114 surahs and builds derived data from it and from
 * values passed in. It produces four adkar entries whose URLs come from a config object, audio
 * file URLs from a passed Reciter and a surah number, and a text search over the catalogue. All
 * state lives in read-only lists of a singleton, and no method changes them, so calls need no
 * particular order.
 */
package com.example.data.repository

import com.example.data.model.AdkarItem
import com.example.data.model.IslamicAdhkarConfig
import com.example.data.model.Reciter
import com.example.data.model.Surah

import java.util.Locale

/**
 * A Kotlin object, so both lists are created once, on first access, and are shared by every
 * caller.
 */
object QuranRepository {
    /**
     * Declared empty. getSurahAudioUrl does not read this list; it takes its Reciter as a
     * parameter instead.
     */
    val reciters: List<Reciter> = emptyList()

    /**
     * Entries run in order from surah 1 to 114, so index i holds surah i + 1. searchSurahs keeps
     * this order in its results, and the type strings here are the ones its type check matches
     * against.
     */
    val surahs: List<Surah> = listOf(
        Surah(1, "الفاتحة", "Al-Fatihah", "مكية", 7),
        Surah(2, "البقرة", "Al-Baqarah", "مدنية", 286),
        Surah(3, "آل عمران", "Ali 'Imran", "مدنية", 200),
        Surah(4, "النساء", "An-Nisa", "مدنية", 176),
        Surah(5, "المائدة", "Al-Ma'idah", "مدنية", 120),
        Surah(6, "الأنعام", "Al-An'am", "مكية", 165),
        Surah(7, "الأعراف", "Al-A'raf", "مكية", 206),
        Surah(8, "الأنفال", "Al-Anfal", "مدنية", 75),
        Surah(9, "التوبة", "At-Tawbah", "مدنية", 129),
        Surah(10, "يونس", "Yunus", "مكية", 109),
        Surah(11, "هود", "Hud", "مكية", 123),
        Surah(12, "يوسف", "Yusuf", "مكية", 111),
        Surah(13, "الرعد", "Ar-Ra'd", "مدنية", 43),
        Surah(14, "إبراهيم", "Ibrahim", "مكية", 52),
        Surah(15, "الحجر", "Al-Hijr", "مكية", 99),
        Surah(16, "النحل", "An-Nahl", "مكية", 128),
        Surah(17, "الإسراء", "Al-Isra", "مكية", 111),
        Surah(18, "الكهف", "Al-Kahf", "مكية", 110),
        Surah(19, "مريم", "Maryam", "مكية", 98),
        Surah(20, "طه", "Taha", "مكية", 135),
        Surah(21, "الأنبياء", "Al-Anbiya", "مكية", 112),
        Surah(22, "الحج", "Al-Hajj", "مدنية", 78),
        Surah(23, "المؤمنون", "Al-Mu'minun", "مكية", 118),
        Surah(24, "النور", "An-Nur", "مدنية", 64),
        Surah(25, "الفرقان", "Al-Furqan", "مكية", 77),
        Surah(26, "الشعراء", "Ash-Shu'ara", "مكية", 227),
        Surah(27, "النمل", "An-Naml", "مكية", 93),
        Surah(28, "القصص", "Al-Qasas", "مكية", 88),
        Surah(29, "العنكبوت", "Al-'Ankabut", "مكية", 69),
        Surah(30, "الروم", "Ar-Rum", "مكية", 60),
        Surah(31, "لقمان", "Luqman", "مكية", 34),
        Surah(32, "السجدة", "As-Sajdah", "مكية", 30),
        Surah(33, "الأحزاب", "Al-Ahzab", "مدنية", 73),
        Surah(34, "سبأ", "Saba", "مكية", 54),
        Surah(35, "فاطر", "Fatir", "مكية", 45),
        Surah(36, "يس", "Ya-Sin", "مكية", 83),
        Surah(37, "الصافات", "As-Saffat", "مكية", 182),
        Surah(38, "ص", "Sad", "مكية", 88),
        Surah(39, "الزمر", "Az-Zumar", "مكية", 75),
        Surah(40, "غافر", "Ghafir", "مكية", 85),
        Surah(41, "فصلت", "Fussilat", "مكية", 54),
        Surah(42, "الشورى", "Ash-Shura", "مكية", 53),
        Surah(43, "الزخرف", "Az-Zukhruf", "مكية", 89),
        Surah(44, "الدخان", "Ad-Dukhan", "مكية", 59),
        Surah(45, "الجاثية", "Al-Jathiyah", "مكية", 37),
        Surah(46, "الأحقاف", "Al-Ahqaf", "مكية", 35),
        Surah(47, "محمد", "Muhammad", "مدنية", 38),
        Surah(48, "الفتح", "Al-Fath", "مدنية", 29),
        Surah(49, "الحجرات", "Al-Hujurat", "مدنية", 18),
        Surah(50, "ق", "Qaf", "مكية", 45),
        Surah(51, "الذاريات", "Adh-Dhariyat", "مكية", 60),
        Surah(52, "الطور", "At-Tur", "مكية", 49),
        Surah(53, "النجم", "An-Najm", "مكية", 62),
        Surah(54, "القمر", "Al-Qamar", "مكية", 55),
        Surah(55, "الرحمن", "Ar-Rahman", "مدنية", 78),
        Surah(56, "الواقعة", "Al-Waqi'ah", "مكية", 96),
        Surah(57, "الحديد", "Al-Hadid", "مدنية", 29),
        Surah(58, "المجادلة", "Al-Mujadila", "مدنية", 22),
        Surah(59, "الحشر", "Al-Hashr", "مدنية", 24),
        Surah(60, "الممتحنة", "Al-Mumtahanah", "مدنية", 13),
        Surah(61, "الصف", "As-Saff", "مدنية", 14),
        Surah(62, "الجمعة", "Al-Jumu'ah", "مدنية", 11),
        Surah(63, "المنافقون", "Al-Munafiqun", "مدنية", 11),
        Surah(64, "التغابن", "At-Taghabun", "مدنية", 18),
        Surah(65, "الطلاق", "At-Talaq", "مدنية", 12),
        Surah(66, "التحريم", "At-Tahrim", "مدنية", 12),
        Surah(67, "الملك", "Al-Mulk", "مكية", 30),
        Surah(68, "القلم", "Al-Qalam", "مكية", 52),
        Surah(69, "الحاقة", "Al-Haqqah", "مكية", 52),
        Surah(70, "المعارج", "Al-Ma'arij", "مكية", 44),
        Surah(71, "نوح", "Nuh", "مكية", 28),
        Surah(72, "الجن", "Al-Jinn", "مكية", 28),
        Surah(73, "المزمل", "Al-Muzzammil", "مكية", 20),
        Surah(74, "المدثر", "Al-Muddaththir", "مكية", 56),
        Surah(75, "القيامة", "Al-Qiyamah", "مكية", 40),
        Surah(76, "الإنسان", "Al-Insan", "مدنية", 31),
        Surah(77, "المرسلات", "Al-Mursalat", "مكية", 50),
        Surah(78, "النبأ", "An-Naba", "مكية", 40),
        Surah(79, "النازعات", "An-Nazi'at", "مكية", 46),
        Surah(80, "عبس", "'Abasa", "مكية", 42),
        Surah(81, "التكوير", "At-Takwir", "مكية", 29),
        Surah(82, "الانفطار", "Al-Infitar", "مكية", 19),
        Surah(83, "المطففين", "Al-Mutaffifin", "مكية", 36),
        Surah(84, "الانشقاق", "Al-Inshiqaq", "مكية", 25),
        Surah(85, "البروج", "Al-Buruj", "مكية", 22),
        Surah(86, "الطارق", "At-Tariq", "مكية", 17),
        Surah(87, "الأعلى", "Al-A'la", "مكية", 19),
        Surah(88, "الغاشية", "Al-Ghashiyah", "مكية", 26),
        Surah(89, "الفجر", "Al-Fajr", "مكية", 30),
        Surah(90, "البلد", "Al-Balad", "مكية", 20),
        Surah(91, "الشمس", "Ash-Shams", "مكية", 15),
        Surah(92, "الليل", "Al-Layl", "مكية", 21),
        Surah(93, "الضحى", "Ad-Duha", "مكية", 11),
        Surah(94, "الشرح", "Ash-Sharh", "مكية", 8),
        Surah(95, "التين", "At-Tin", "مكية", 8),
        Surah(96, "العلق", "Al-'Alaq", "مكية", 19),
        Surah(97, "القدر", "Al-Qadr", "مكية", 5),
        Surah(98, "البينة", "Al-Bayyinah", "مدنية", 8),
        Surah(99, "الزلزلة", "Az-Zalzalah", "مدنية", 8),
        Surah(100, "العاديات", "Al-'Adiyat", "مكية", 11),
        Surah(101, "القارعة", "Al-Qari'ah", "مكية", 11),
        Surah(102, "التكاثر", "At-Takathur", "مكية", 8),
        Surah(103, "العصر", "Al-'Asr", "مكية", 3),
        Surah(104, "الهمزة", "Al-Humazah", "مكية", 9),
        Surah(105, "الفيل", "Al-Fil", "مكية", 5),
        Surah(106, "قريش", "Quraysh", "مكية", 4),
        Surah(107, "الماعون", "Al-Ma'un", "مكية", 7),
        Surah(108, "الكوثر", "Al-Kawthar", "مكية", 3),
        Surah(109, "الكافرون", "Al-Kafirun", "مكية", 6),
        Surah(110, "النصر", "An-Nasr", "مدنية", 3),
        Surah(111, "المسد", "Al-Masad", "مكية", 5),
        Surah(112, "الإخلاص", "Al-Ikhlas", "مكية", 4),
        Surah(113, "الفلق", "Al-Falaq", "مكية", 5),
        Surah(114, "الناس", "An-Nas", "مكية", 6)
    )

    // Adkar entries whose URLs come from the given config
    fun getAdkarItems(config: IslamicAdhkarConfig = IslamicAdhkarConfig()): List<AdkarItem> {
        // A new list is built on every call. The ids and Arabic titles are fixed, and only the
        // URLs vary with config. When no config is passed, a freshly constructed
        // IslamicAdhkarConfig supplies its own defaults.
        return listOf(
            AdkarItem(
                "morning_url",
                "أذكار الصباح",
                config.morningUrl
            ),
            AdkarItem(
                "evening_url",
                "أذكار المساء",
                config.eveningUrl
            ),
            AdkarItem(
                "ruqyah_url",
                "الرقية الشرعية",
                config.ruqyahUrl
            ),
            AdkarItem(
                "khatm_url",
                "دعاء ختم القرآن",
                config.khatmUrl
            )
        )
    }

    // Audio URL of a surah: reciter base URL followed by the zero-padded surah number
    fun getSurahAudioUrl(reciter: Reciter, surahNumber: Int): String {
        // The %03d format pads the number to three digits, so 1 gives "001.mp3", 36 gives
        // "036.mp3" and 114 gives "114.mp3". Locale.US keeps the digits ASCII even when the device
        // locale would format numbers with other digits.
        val fileName = String.format(Locale.US, "%03d.mp3", surahNumber)
        // Prefer the server URL unless blank, and make sure the base ends with a slash
        val baseUrl = if (reciter.serverUrl.isNotBlank()) reciter.serverUrl else reciter.baseUrl
        val rootUrl = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        return "$rootUrl$fileName"
    }

    /**
     * Returns the surahs whose Arabic name, English name, exact number or type string matches the
     * query, keeping catalogue order.
     */
    fun searchSurahs(query: String): List<Surah> {
        // A blank or whitespace-only query returns the whole catalogue rather than an empty list.
        if (query.isBlank()) return surahs
        // The query is trimmed before any check, so " 18 " still matches by number.
        val q = query.trim().lowercase(Locale.getDefault())
        // The Arabic name and type use a case-insensitive contains, which for Arabic text amounts
        // to a plain substring match. The English name is lowercased and then searched, so "kahf"
        // finds Al-Kahf. The number must equal the whole query: "18" finds surah 18 by number but
        // does not find 118. A type word such as "مدنية" returns every entry carrying that type. A
        // surah is included if any one check passes.
        return surahs.filter { surah ->
            surah.name.contains(q, ignoreCase = true) ||
            surah.nameEn.lowercase(Locale.getDefault()).contains(q) ||
            surah.number.toString() == q ||
            surah.type.contains(q, ignoreCase = true)
        }
    }
}
