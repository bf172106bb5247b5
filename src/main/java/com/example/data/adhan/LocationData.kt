/*
 * Holds a fixed table of countries and, for each country, a list of places with a code, two
 * coordinates and an IANA time zone ID, and resolves free-text names against these tables. The
 * lookups form a chain: findRegion calls getRegionsForCountry, which calls getCountry. At each
 * step a failed match falls back to the first entry of the table being searched, so a well-formed
 * call returns a value even for unknown input. The shared state is two read-only collections built
 * once and only read here. Because the fallbacks take first entries, the order of COUNTRIES, of
 * the map and of each place list decides what unmatched names resolve to.
 */
package com.example.data.adhan

/**
 * As a Kotlin object, both tables are built once, on first access, and shared by every caller. The
 * functions below keep no other state and only read the tables, so the same input always gives the
 * same result.
 */
object LocationData {
    /**
     * Order matters here. The first entry, Algeria, is what getCountry returns when nothing
     * matches. Because find stops at the earliest hit, an earlier entry shadows any later one that
     * matches the same text. getRegionsForCountry looks up the chosen entry by nameEn and then by
     * nameAr. The map's keys are exactly the English strings listed here, so a new country needs a
     * key spelled identically, or its lookups land on the Algeria list. The flag and the trailing
     * integer of each entry are not read anywhere in this file.
     */
    val COUNTRIES = listOf(
        CountryItem("DZ", "الجزائر", "Algeria", "🇩🇿", 31),
        CountryItem("FR", "فرنسا", "France", "🇫🇷", 12),
        CountryItem("ES", "إسبانيا", "Spain", "🇪🇸", 3),
        CountryItem("IT", "إيطاليا", "Italy", "🇮🇹", 3),
        CountryItem("GB", "المملكة المتحدة", "United Kingdom", "🇬🇧", 3),
        CountryItem("US", "الولايات المتحدة الأمريكية", "United States", "🇺🇸", 2),
        CountryItem("SA", "المملكة العربية السعودية", "Saudi Arabia", "🇸🇦", 4),
        CountryItem("MA", "المغرب", "Morocco", "🇲🇦", 3),
        CountryItem("TN", "تونس", "Tunisia", "🇹🇳", 3),
        CountryItem("EG", "مصر", "Egypt", "🇪🇬", 5),
        CountryItem("AE", "الإمارات العربية المتحدة", "United Arab Emirates", "🇦🇪", 16),
        CountryItem("DE", "ألمانيا", "Germany", "🇩🇪", 3),
        CountryItem("CA", "كندا", "Canada", "🇨🇦", 2),
        CountryItem("TR", "تركيا", "Turkey", "🇹🇷", 13),
        CountryItem("BE", "بلجيكا", "Belgium", "🇧🇪", 3)
    )

    /**
     * mapOf keeps insertion order, so values.first() in getRegionsForCountry is the Algeria list,
     * and a repeated key would keep only the later pair's list. Every list must stay non-empty,
     * since findRegion ends with regions.first(), which throws on an empty list. Within a list,
     * order decides results: the first entry is the fallback (Adrar, Paris, Madrid, Alabama and so
     * on), and the containment pass returns the earliest hit. Only the Algerian entries (two-digit
     * numbers) and the US entries (two-letter abbreviations) have a non-empty code. The others
     * pass "", which the code-prefix test skips. The time zone can differ within one country, as
     * with Las Palmas in Spain or the US states.
     */
    val COUNTRY_REGIONS_MAP = mapOf(
        // Algeria
        "Algeria" to listOf(
            RegionItem("01", "أدرار", "Adrar", 27.8742, -0.2939, "Africa/Algiers"),
            RegionItem("02", "الشلف", "Chlef", 36.1647, 1.3317, "Africa/Algiers"),
            RegionItem("03", "الأغواط", "Laghouat", 33.8000, 2.8650, "Africa/Algiers"),
            RegionItem("04", "أم البواقي", "Oum El Bouaghi", 35.8756, 7.1136, "Africa/Algiers"),
            RegionItem("05", "باتنة", "Batna", 35.5558, 6.1742, "Africa/Algiers"),
            RegionItem("06", "بجاية", "Bejaia", 36.7500, 5.0833, "Africa/Algiers"),
            RegionItem("07", "بسكرة", "Biskra", 34.8500, 5.7333, "Africa/Algiers"),
            RegionItem("08", "بشار", "Bechar", 31.6167, -2.2167, "Africa/Algiers"),
            RegionItem("09", "البليدة", "Blida", 36.4700, 2.8300, "Africa/Algiers"),
            RegionItem("10", "البويرة", "Bouira", 36.3749, 3.9020, "Africa/Algiers"),
            RegionItem("11", "تمنراست", "Tamanrasset", 22.7850, 5.5228, "Africa/Algiers"),
            RegionItem("12", "تبسة", "Tebessa", 35.4042, 8.1242, "Africa/Algiers"),
            RegionItem("13", "تلمسان", "Tlemcen", 34.8783, -1.3150, "Africa/Algiers"),
            RegionItem("14", "تيارت", "Tiaret", 35.3710, 1.3170, "Africa/Algiers"),
            RegionItem("15", "تيزي وزو", "Tizi Ouzou", 36.7118, 4.0459, "Africa/Algiers"),
            RegionItem("16", "الجزائر العاصمة", "Algiers", 36.7538, 3.0588, "Africa/Algiers"),
            RegionItem("17", "الجلفة", "Djelfa", 34.6728, 3.2503, "Africa/Algiers"),
            RegionItem("18", "جيجل", "Jijel", 36.8206, 5.7667, "Africa/Algiers"),
            RegionItem("19", "سطيف", "Setif", 36.1911, 5.4137, "Africa/Algiers"),
            RegionItem("20", "سعيدة", "Saida", 34.8303, 0.1517, "Africa/Algiers"),
            RegionItem("21", "سكيكدة", "Skikda", 36.8663, 6.9000, "Africa/Algiers"),
            RegionItem("22", "سيدي بلعباس", "Sidi Bel Abbes", 35.2000, -0.6300, "Africa/Algiers"),
            RegionItem("23", "عنابة", "Annaba", 36.9000, 7.7667, "Africa/Algiers"),
            RegionItem("24", "قالمة", "Guelma", 36.4622, 7.4261, "Africa/Algiers"),
            RegionItem("25", "قسنطينة", "Constantine", 36.3650, 6.6147, "Africa/Algiers"),
            RegionItem("26", "المدية", "Medea", 36.2642, 2.7539, "Africa/Algiers"),
            RegionItem("27", "مستغانم", "Mostaganem", 35.9333, 0.0903, "Africa/Algiers"),
            RegionItem("28", "المسيلة", "Msila", 35.7058, 4.5419, "Africa/Algiers"),
            RegionItem("29", "معسكر", "Mascara", 35.4000, 0.1333, "Africa/Algiers"),
            RegionItem("30", "ورقلة", "Ouargla", 31.9500, 5.3333, "Africa/Algiers"),
            RegionItem("31", "وهران", "Oran", 35.6987, -0.6349, "Africa/Algiers"),
            RegionItem("32", "البيض", "El Bayadh", 33.6803, 1.0192, "Africa/Algiers"),
            RegionItem("33", "إليزي", "Illizi", 26.4833, 8.4667, "Africa/Algiers"),
            RegionItem("34", "برج بوعريريج", "Bordj Bou Arreridj", 36.0731, 4.7611, "Africa/Algiers"),
            RegionItem("35", "بومرداس", "Boumerdes", 36.7664, 3.4772, "Africa/Algiers"),
            RegionItem("36", "الطارف", "El Tarf", 36.7672, 8.3139, "Africa/Algiers"),
            RegionItem("37", "تندوف", "Tindouf", 27.6711, -8.1478, "Africa/Algiers"),
            RegionItem("38", "تسمسيلت", "Tissemsilt", 35.6072, 1.8108, "Africa/Algiers"),
            RegionItem("39", "الوادي", "El Oued", 33.3683, 6.8675, "Africa/Algiers"),
            RegionItem("40", "خنشلة", "Khenchela", 35.4358, 7.1433, "Africa/Algiers"),
            RegionItem("41", "سوق أهراس", "Souk Ahras", 36.2864, 7.9511, "Africa/Algiers"),
            RegionItem("42", "تيبازة", "Tipaza", 36.5897, 2.4475, "Africa/Algiers"),
            RegionItem("43", "ميلة", "Mila", 36.4503, 6.2644, "Africa/Algiers"),
            RegionItem("44", "عين الدفلى", "Ain Defla", 36.2644, 1.9678, "Africa/Algiers"),
            RegionItem("45", "النعامة", "Naama", 33.2667, -0.3167, "Africa/Algiers"),
            RegionItem("46", "عين تموشنت", "Ain Temouchent", 35.2975, -1.1403, "Africa/Algiers"),
            RegionItem("47", "غرداية", "Ghardaia", 32.4833, 3.6667, "Africa/Algiers"),
            RegionItem("48", "غليزان", "Relizane", 35.7372, 0.5558, "Africa/Algiers"),
            RegionItem("49", "تيميمون", "Timimoun", 29.2639, 0.2311, "Africa/Algiers"),
            RegionItem("50", "برج باجي مختار", "Bordj Badji Mokhtar", 21.3278, 0.9542, "Africa/Algiers"),
            RegionItem("51", "أولاد جلال", "Ouled Djellal", 34.4333, 5.0667, "Africa/Algiers"),
            RegionItem("52", "بني عباس", "Beni Abbes", 30.1333, -2.1667, "Africa/Algiers"),
            RegionItem("53", "عين صالح", "In Salah", 27.1936, 2.4606, "Africa/Algiers"),
            RegionItem("54", "عين قزام", "In Guezzam", 19.5703, 5.7692, "Africa/Algiers"),
            RegionItem("55", "تقرت", "Touggourt", 33.1053, 6.0581, "Africa/Algiers"),
            RegionItem("56", "جانت", "Djanet", 24.5539, 9.4847, "Africa/Algiers"),
            RegionItem("57", "المغير", "El M'Ghair", 33.9500, 5.9167, "Africa/Algiers"),
            RegionItem("58", "المنيعة", "El Meniaa", 30.5833, 2.8833, "Africa/Algiers")
        ),
        
        // France
        "France" to listOf(
            RegionItem("", "باريس (إيل دو فرانس)", "Paris", 48.8566, 2.3522, "Europe/Paris"),
            RegionItem("", "مارسيليا (بروفنس)", "Marseille", 43.2965, 5.3698, "Europe/Paris"),
            RegionItem("", "ليون (أوفيرن رون ألب)", "Lyon", 45.7640, 4.8357, "Europe/Paris"),
            RegionItem("", "تولوز (أوكسيتاني)", "Toulouse", 43.6047, 1.4442, "Europe/Paris"),
            RegionItem("", "نيس (كوت دازور)", "Nice", 43.7102, 7.2620, "Europe/Paris"),
            RegionItem("", "نانت (باي دو لا لوار)", "Nantes", 47.2184, -1.5536, "Europe/Paris"),
            RegionItem("", "مونبلييه (أوكسيتاني)", "Montpellier", 43.6108, 3.8767, "Europe/Paris"),
            RegionItem("", "ستراسبورغ (غراند إيست)", "Strasbourg", 48.5734, 7.7521, "Europe/Paris"),
            RegionItem("", "بوردو (نوفيل أكيتين)", "Bordeaux", 44.8378, -0.5792, "Europe/Paris"),
            RegionItem("", "ليل (أو دو فرانس)", "Lille", 50.6292, 3.0573, "Europe/Paris"),
            RegionItem("", "رين (بريتاني)", "Rennes", 48.1173, -1.6778, "Europe/Paris"),
            RegionItem("", "تولون (بروفنس)", "Toulon", 43.1242, 5.9280, "Europe/Paris"),
            RegionItem("", "غرونوبل (رون ألب)", "Grenoble", 45.1885, 5.7245, "Europe/Paris"),
            RegionItem("", "ديجون (بورغوني)", "Dijon", 47.3220, 5.0415, "Europe/Paris"),
            RegionItem("", "روان (نورماندي)", "Rouen", 49.4432, 1.0999, "Europe/Paris"),
            RegionItem("", "أنجيه (باي دو لا لوار)", "Angers", 47.4784, -0.5632, "Europe/Paris"),
            RegionItem("", "نيم (أوكسيتاني)", "Nimes", 43.8367, 4.3601, "Europe/Paris"),
            RegionItem("", "سان إتيان (رون ألب)", "Saint-Etienne", 45.4397, 4.3872, "Europe/Paris"),
            RegionItem("", "أورليان (سانتر فال دو لوار)", "Orleans", 47.9029, 1.9093, "Europe/Paris"),
            RegionItem("", "أجاكسيو (كورسيكا)", "Ajaccio", 41.9192, 8.7386, "Europe/Paris")
        ),

        // Spain
        "Spain" to listOf(
            RegionItem("", "مدريد (العاصمة)", "Madrid", 40.4168, -3.7038, "Europe/Madrid"),
            RegionItem("", "برشلونة (كتالونيا)", "Barcelona", 41.3874, 2.1686, "Europe/Madrid"),
            RegionItem("", "فالنسيا (بلنسية)", "Valencia", 39.4699, -0.3763, "Europe/Madrid"),
            RegionItem("", "إشبيلية (أندلوسيا)", "Seville", 37.3891, -5.9845, "Europe/Madrid"),
            RegionItem("", "سرقسطة (أراغون)", "Zaragoza", 41.6488, -0.8891, "Europe/Madrid"),
            RegionItem("", "مالقة (أندلوسيا)", "Malaga", 36.7213, -4.4214, "Europe/Madrid"),
            RegionItem("", "مرسية (مورسيا)", "Murcia", 37.9922, -1.1307, "Europe/Madrid"),
            RegionItem("", "ميورقة (جزر البليار)", "Palma", 39.5696, 2.6502, "Europe/Madrid"),
            RegionItem("", "لاس بالماس (جزر الكناري)", "Las Palmas", 28.1248, -15.4300, "Atlantic/Canary"),
            RegionItem("", "بلباو (إقليم الباسك)", "Bilbao", 43.2630, -2.9350, "Europe/Madrid"),
            RegionItem("", "أليكانتي (بلنسية)", "Alicante", 38.3452, -0.4810, "Europe/Madrid"),
            RegionItem("", "قرطبة (أندلوسيا)", "Cordoba", 37.8882, -4.7794, "Europe/Madrid"),
            RegionItem("", "بلد الوليد (قشتالة وليون)", "Valladolid", 41.6523, -4.7245, "Europe/Madrid"),
            RegionItem("", "غرناطة (أندلوسيا)", "Granada", 37.1773, -3.5986, "Europe/Madrid"),
            RegionItem("", "فيغو (غاليسيا)", "Vigo", 42.2406, -8.7207, "Europe/Madrid"),
            RegionItem("", "سانتاندير (كانتابريا)", "Santander", 43.4623, -3.8099, "Europe/Madrid"),
            RegionItem("", "بامبلونا (نافارا)", "Pamplona", 42.8125, -1.6458, "Europe/Madrid"),
            RegionItem("", "أوفييدو (أستورياس)", "Oviedo", 43.3619, -5.8494, "Europe/Madrid"),
            RegionItem("", "طليطلة (قشتالة لا مانتشا)", "Toledo", 39.8628, -4.0273, "Europe/Madrid"),
            RegionItem("", "سبتة", "Ceuta", 35.8894, -5.3198, "Europe/Madrid"),
            RegionItem("", "مليلية", "Melilla", 35.2923, -2.9381, "Europe/Madrid")
        ),

        // Italy
        "Italy" to listOf(
            RegionItem("", "روما (لاتسيو)", "Rome", 41.9028, 12.4964, "Europe/Rome"),
            RegionItem("", "ميلانو (لومبارديا)", "Milan", 45.4642, 9.1900, "Europe/Rome"),
            RegionItem("", "نابولي (كامبانيا)", "Naples", 40.8518, 14.2681, "Europe/Rome"),
            RegionItem("", "تورينو (بيدمونت)", "Turin", 45.0703, 7.6869, "Europe/Rome"),
            RegionItem("", "باليرمو (صقلية)", "Palermo", 38.1157, 13.3615, "Europe/Rome"),
            RegionItem("", "جنوة (ليغوريا)", "Genoa", 44.4056, 8.9463, "Europe/Rome"),
            RegionItem("", "بولونيا (إميليا رومانيا)", "Bologna", 44.4949, 11.3426, "Europe/Rome"),
            RegionItem("", "فلورنسا (توسكانا)", "Florence", 43.7696, 11.2558, "Europe/Rome"),
            RegionItem("", "باري (بوليا)", "Bari", 41.1171, 16.8719, "Europe/Rome"),
            RegionItem("", "كاتانيا (صقلية)", "Catania", 37.5079, 15.0873, "Europe/Rome"),
            RegionItem("", "البندقية (فينيتو)", "Venice", 45.4408, 12.3155, "Europe/Rome"),
            RegionItem("", "فيرونا (فينيتو)", "Verona", 45.4384, 10.9916, "Europe/Rome"),
            RegionItem("", "ميسينا (صقلية)", "Messina", 38.1938, 15.5540, "Europe/Rome"),
            RegionItem("", "بادوفا (فينيتو)", "Padua", 45.4064, 11.8768, "Europe/Rome"),
            RegionItem("", "ترييستي (فريولي)", "Trieste", 45.6495, 13.7768, "Europe/Rome"),
            RegionItem("", "تارانتو (بوليا)", "Taranto", 40.4644, 17.2470, "Europe/Rome"),
            RegionItem("", "بريشيا (لومبارديا)", "Brescia", 45.5416, 10.2118, "Europe/Rome"),
            RegionItem("", "كالياري (سردينيا)", "Cagliari", 39.2238, 9.1217, "Europe/Rome"),
            RegionItem("", "بيروجيا (أومبريا)", "Perugia", 43.1107, 12.3908, "Europe/Rome"),
            RegionItem("", "ريدجو كالابريا (كالابريا)", "Reggio Calabria", 38.1113, 15.6473, "Europe/Rome")
        ),

        // United Kingdom
        "United Kingdom" to listOf(
            RegionItem("", "لندن (لندن الكبرى)", "London", 51.5074, -0.1278, "Europe/London"),
            RegionItem("", "برمنغهام (ويست ميدلاندز)", "Birmingham", 52.4862, -1.8904, "Europe/London"),
            RegionItem("", "مانشستر (مانشستر الكبرى)", "Manchester", 53.4808, -2.2426, "Europe/London"),
            RegionItem("", "ليدز (ويست يوركشاير)", "Leeds", 53.8008, -1.5491, "Europe/London"),
            RegionItem("", "غلاسكو (اسكتلندا)", "Glasgow", 55.8642, -4.2518, "Europe/London"),
            RegionItem("", "ليفربول (مرسيسايد)", "Liverpool", 53.4084, -2.9916, "Europe/London"),
            RegionItem("", "إدنبرة (اسكتلندا)", "Edinburgh", 55.9533, -3.1883, "Europe/London"),
            RegionItem("", "شيفيلد (ساوث يوركشاير)", "Sheffield", 53.3811, -1.4701, "Europe/London"),
            RegionItem("", "بريستول (جنوب غرب)", "Bristol", 51.4545, -2.5879, "Europe/London"),
            RegionItem("", "ليستر (إيست ميدلاندز)", "Leicester", 52.6369, -1.1398, "Europe/London"),
            RegionItem("", "نيوكاسل (تاين ووير)", "Newcastle", 54.9783, -1.6178, "Europe/London"),
            RegionItem("", "نوتنغهام (إيست ميدلاندز)", "Nottingham", 52.9548, -1.1581, "Europe/London"),
            RegionItem("", "كارديف (ويلز)", "Cardiff", 51.4816, -3.1791, "Europe/London"),
            RegionItem("", "بلفاست (أيرلندا الشمالية)", "Belfast", 54.5973, -5.9301, "Europe/London"),
            RegionItem("", "ساوثهامبتون (هامبشاير)", "Southampton", 50.9097, -1.4044, "Europe/London"),
            RegionItem("", "كوفنتري (ويست ميدلاندز)", "Coventry", 52.4068, -1.5197, "Europe/London"),
            RegionItem("", "برادفورد (ويست يوركشاير)", "Bradford", 53.7960, -1.7594, "Europe/London"),
            RegionItem("", "ستوك أون ترينت (ستافوردشاير)", "Stoke-on-Trent", 53.0027, -2.1794, "Europe/London"),
            RegionItem("", "أكسفورد (أكسفوردشاير)", "Oxford", 51.7520, -1.2577, "Europe/London"),
            RegionItem("", "كامبريدج (كامبريدجشاير)", "Cambridge", 52.2053, 0.1218, "Europe/London")
        ),

        // United States
        "United States" to listOf(
            RegionItem("AL", "ألاباما", "Alabama", 32.3182, -86.9023, "America/Chicago"),
            RegionItem("AK", "ألاسكا", "Alaska", 64.2008, -149.4937, "America/Anchorage"),
            RegionItem("AZ", "أريزونا", "Arizona", 34.0489, -111.0937, "America/Phoenix"),
            RegionItem("AR", "أركنساس", "Arkansas", 35.2010, -91.8318, "America/Chicago"),
            RegionItem("CA", "كاليفورنيا", "California", 36.7783, -119.4179, "America/Los_Angeles"),
            RegionItem("CO", "كولورادو", "Colorado", 39.5501, -105.7821, "America/Denver"),
            RegionItem("CT", "كونيتيكت", "Connecticut", 41.6032, -73.0877, "America/New_York"),
            RegionItem("DE", "ديلاوير", "Delaware", 38.9108, -75.5277, "America/New_York"),
            RegionItem("DC", "واشنطن العاصمة", "Washington D.C.", 38.9072, -77.0369, "America/New_York"),
            RegionItem("FL", "فلوريدا", "Florida", 27.6648, -81.5158, "America/New_York"),
            RegionItem("GA", "جورجيا", "Georgia", 32.1656, -82.9001, "America/New_York"),
            RegionItem("HI", "هاواي", "Hawaii", 19.8968, -155.5828, "Pacific/Honolulu"),
            RegionItem("ID", "أيداهو", "Idaho", 44.0682, -114.7420, "America/Boise"),
            RegionItem("IL", "إلينوي (شيكاغو)", "Illinois", 40.6331, -89.3985, "America/Chicago"),
            RegionItem("IN", "إنديانا", "Indiana", 40.2672, -86.1349, "America/Indiana/Indianapolis"),
            RegionItem("IA", "أيوا", "Iowa", 41.8780, -93.0977, "America/Chicago"),
            RegionItem("KS", "كانساس", "Kansas", 39.0119, -98.4842, "America/Chicago"),
            RegionItem("KY", "كنتاكي", "Kentucky", 37.8393, -84.2700, "America/New_York"),
            RegionItem("LA", "لويزيانا", "Louisiana", 30.9843, -91.9623, "America/Chicago"),
            RegionItem("ME", "مين", "Maine", 45.2538, -69.4455, "America/New_York"),
            RegionItem("MD", "ماريلاند", "Maryland", 39.0458, -76.6413, "America/New_York"),
            RegionItem("MA", "ماساتشوستس (بوسطن)", "Massachusetts", 42.4072, -71.3824, "America/New_York"),
            RegionItem("MI", "ميشيغان (ديترويت)", "Michigan", 44.3148, -85.6024, "America/Detroit"),
            RegionItem("MN", "مينيسوتا", "Minnesota", 46.7296, -94.6859, "America/Chicago"),
            RegionItem("MS", "مسيسيبي", "Mississippi", 32.3547, -89.3985, "America/Chicago"),
            RegionItem("MO", "ميزوري", "Missouri", 37.9643, -91.8318, "America/Chicago"),
            RegionItem("MT", "مونتانا", "Montana", 46.8797, -110.3626, "America/Denver"),
            RegionItem("NE", "نبراسكا", "Nebraska", 41.4925, -99.9018, "America/Chicago"),
            RegionItem("NV", "نيفادا (لاس فيغاس)", "Nevada", 38.8026, -116.4194, "America/Los_Angeles"),
            RegionItem("NH", "نيوهامبشير", "New Hampshire", 43.1939, -71.5724, "America/New_York"),
            RegionItem("NJ", "نيوجيرسي", "New Jersey", 40.0583, -74.4057, "America/New_York"),
            RegionItem("NM", "نيومكسيكو", "New Mexico", 34.5199, -105.8701, "America/Denver"),
            RegionItem("NY", "نيويورك (العاصمة)", "New York", 40.7128, -74.0060, "America/New_York"),
            RegionItem("NC", "كارولاينا الشمالية", "North Carolina", 35.7596, -79.0193, "America/New_York"),
            RegionItem("ND", "داكوتا الشمالية", "North Dakota", 47.5515, -101.002, "America/Chicago"),
            RegionItem("OH", "أوهايو", "Ohio", 40.4173, -82.9071, "America/New_York"),
            RegionItem("OK", "أوكلاهوما", "Oklahoma", 35.0078, -97.0929, "America/Chicago"),
            RegionItem("OR", "أوريغون", "Oregon", 43.8041, -120.5542, "America/Los_Angeles"),
            RegionItem("PA", "بنسيلفانيا (فيلادلفيا)", "Pennsylvania", 41.2033, -77.1945, "America/New_York"),
            RegionItem("RI", "رود آيلاند", "Rhode Island", 41.5801, -71.4774, "America/New_York"),
            RegionItem("SC", "كارولاينا الجنوبية", "South Carolina", 33.8361, -81.1637, "America/New_York"),
            RegionItem("SD", "داكوتا الجنوبية", "South Dakota", 43.9695, -99.9018, "America/Chicago"),
            RegionItem("TN", "تينيسي", "Tennessee", 35.5175, -86.5804, "America/Chicago"),
            RegionItem("TX", "تكساس (هيوستن/دالاس)", "Texas", 31.9686, -99.9018, "America/Chicago"),
            RegionItem("UT", "يوتا", "Utah", 39.3210, -111.0937, "America/Denver"),
            RegionItem("VT", "فيرمونت", "Vermont", 44.5588, -72.5778, "America/New_York"),
            RegionItem("VA", "فرجينيا", "Virginia", 37.4316, -78.6569, "America/New_York"),
            RegionItem("WA", "واشنطن (سياتل)", "Washington", 47.7511, -120.7401, "America/Los_Angeles"),
            RegionItem("WV", "فرجينيا الغربية", "West Virginia", 38.5976, -80.4549, "America/New_York"),
            RegionItem("WI", "ويسكونسن", "Wisconsin", 43.7844, -88.7879, "America/Chicago"),
            RegionItem("WY", "وايومنغ", "Wyoming", 43.0760, -107.2903, "America/Denver")
        ),

        // Saudi Arabia
        "Saudi Arabia" to listOf(
            RegionItem("", "مكة المكرمة", "Makkah", 21.4225, 39.8262, "Asia/Riyadh"),
            RegionItem("", "المدينة المنورة", "Madinah", 24.4686, 39.6142, "Asia/Riyadh"),
            RegionItem("", "الرياض", "Riyadh", 24.7136, 46.6753, "Asia/Riyadh"),
            RegionItem("", "جدة", "Jeddah", 21.4858, 39.1925, "Asia/Riyadh"),
            RegionItem("", "الدمام", "Dammam", 26.4207, 50.0888, "Asia/Riyadh"),
            RegionItem("", "الخبر", "Khobar", 26.2172, 50.1971, "Asia/Riyadh"),
            RegionItem("", "الطائف", "Taif", 21.2854, 40.4222, "Asia/Riyadh"),
            RegionItem("", "تبوك", "Tabuk", 28.3835, 36.5662, "Asia/Riyadh"),
            RegionItem("", "بريدة", "Buraidah", 26.3260, 43.9750, "Asia/Riyadh"),
            RegionItem("", "خميس مشيط", "Khamis Mushait", 18.3000, 42.7333, "Asia/Riyadh"),
            RegionItem("", "الهفوف", "Hofuf", 25.3647, 49.5855, "Asia/Riyadh"),
            RegionItem("", "حائل", "Hail", 27.5219, 41.6907, "Asia/Riyadh"),
            RegionItem("", "أبها", "Abha", 18.2164, 42.5053, "Asia/Riyadh"),
            RegionItem("", "ينبع", "Yanbu", 24.0900, 38.0633, "Asia/Riyadh"),
            RegionItem("", "جازان", "Jizan", 16.8892, 42.5706, "Asia/Riyadh")
        ),

        // Morocco
        "Morocco" to listOf(
            RegionItem("", "الدار البيضاء", "Casablanca", 33.5731, -7.5898, "Africa/Casablanca"),
            RegionItem("", "الرباط (العاصمة)", "Rabat", 34.0209, -6.8416, "Africa/Casablanca"),
            RegionItem("", "مراكش", "Marrakech", 31.6295, -7.9811, "Africa/Casablanca"),
            RegionItem("", "طنجة", "Tangier", 35.7595, -5.8340, "Africa/Casablanca"),
            RegionItem("", "فاس", "Fez", 34.0181, -5.0078, "Africa/Casablanca"),
            RegionItem("", "أكادير", "Agadir", 30.4278, -9.5981, "Africa/Casablanca"),
            RegionItem("", "مكناس", "Meknes", 33.8938, -5.5473, "Africa/Casablanca"),
            RegionItem("", "وجدة", "Oujda", 34.6814, -1.9086, "Africa/Casablanca"),
            RegionItem("", "القنيطرة", "Kenitra", 34.2610, -6.5802, "Africa/Casablanca"),
            RegionItem("", "تطوان", "Tetouan", 35.5889, -5.3626, "Africa/Casablanca"),
            RegionItem("", "العيون", "Laayoune", 27.1536, -13.2033, "Africa/Casablanca"),
            RegionItem("", "الداخلة", "Dakhla", 23.6848, -15.9570, "Africa/Casablanca")
        ),

        // Tunisia
        "Tunisia" to listOf(
            RegionItem("", "تونس العاصمة", "Tunis", 36.8065, 10.1815, "Africa/Tunis"),
            RegionItem("", "صفاقس", "Sfax", 34.7406, 10.7603, "Africa/Tunis"),
            RegionItem("", "سوسة", "Sousse", 35.8256, 10.6369, "Africa/Tunis"),
            RegionItem("", "القيروان", "Kairouan", 35.6781, 10.0963, "Africa/Tunis"),
            RegionItem("", "بنزرت", "Bizerte", 37.2744, 9.8739, "Africa/Tunis"),
            RegionItem("", "قابس", "Gabes", 33.8815, 10.0982, "Africa/Tunis"),
            RegionItem("", "أريانة", "Ariana", 36.8625, 10.1956, "Africa/Tunis"),
            RegionItem("", "قفصة", "Gafsa", 34.4250, 8.7842, "Africa/Tunis"),
            RegionItem("", "المنستير", "Monastir", 35.7770, 10.8262, "Africa/Tunis"),
            RegionItem("", "مدنين (جربة)", "Medenine", 33.3547, 10.4928, "Africa/Tunis")
        ),

        // Egypt
        "Egypt" to listOf(
            RegionItem("", "القاهرة (العاصمة)", "Cairo", 30.0444, 31.2357, "Africa/Cairo"),
            RegionItem("", "الإسكندرية", "Alexandria", 31.2001, 29.9187, "Africa/Cairo"),
            RegionItem("", "الجيزة", "Giza", 30.0131, 31.2089, "Africa/Cairo"),
            RegionItem("", "شبرا الخيمة", "Shubra El Kheima", 30.1286, 31.2422, "Africa/Cairo"),
            RegionItem("", "بورسعيد", "Port Said", 31.2653, 32.3019, "Africa/Cairo"),
            RegionItem("", "السويس", "Suez", 29.9668, 32.5498, "Africa/Cairo"),
            RegionItem("", "المنصورة", "Mansoura", 31.0409, 31.3785, "Africa/Cairo"),
            RegionItem("", "طنطا", "Tanta", 30.7865, 31.0004, "Africa/Cairo"),
            RegionItem("", "الأقصر", "Luxor", 25.6872, 32.6396, "Africa/Cairo"),
            RegionItem("", "أسوان", "Aswan", 24.0889, 32.8998, "Africa/Cairo"),
            RegionItem("", "أسيوط", "Asyut", 27.1809, 31.1837, "Africa/Cairo"),
            RegionItem("", "الإسماعيلية", "Ismailia", 30.6043, 32.2723, "Africa/Cairo")
        ),

        // United Arab Emirates
        "United Arab Emirates" to listOf(
            RegionItem("", "أبوظبي (العاصمة)", "Abu Dhabi", 24.4539, 54.3773, "Asia/Dubai"),
            RegionItem("", "دبي", "Dubai", 25.2048, 55.2708, "Asia/Dubai"),
            RegionItem("", "الشارقة", "Sharjah", 25.3463, 55.4209, "Asia/Dubai"),
            RegionItem("", "العين", "Al Ain", 24.2075, 55.7447, "Asia/Dubai"),
            RegionItem("", "عجمان", "Ajman", 25.4052, 55.5136, "Asia/Dubai"),
            RegionItem("", "رأس الخيمة", "Ras Al Khaimah", 25.7895, 55.9432, "Asia/Dubai"),
            RegionItem("", "الفجيرة", "Fujairah", 25.1288, 56.3265, "Asia/Dubai"),
            RegionItem("", "أم القيوين", "Umm Al Quwain", 25.5647, 55.5552, "Asia/Dubai")
        ),

        // Germany
        "Germany" to listOf(
            RegionItem("", "برلين (العاصمة)", "Berlin", 52.5200, 13.4050, "Europe/Berlin"),
            RegionItem("", "ميونخ (بافاريا)", "Munich", 48.1351, 11.5820, "Europe/Berlin"),
            RegionItem("", "فرانكفورت (هيسن)", "Frankfurt", 50.1109, 8.6821, "Europe/Berlin"),
            RegionItem("", "كولونيا (شمال الراين)", "Cologne", 50.9375, 6.9603, "Europe/Berlin"),
            RegionItem("", "هامبورغ", "Hamburg", 53.5511, 9.9937, "Europe/Berlin"),
            RegionItem("", "شتوتغارت (بادن فورتمبيرغ)", "Stuttgart", 48.7758, 9.1829, "Europe/Berlin"),
            RegionItem("", "دوسلدورف (شمال الراين)", "Dusseldorf", 51.2277, 6.7735, "Europe/Berlin"),
            RegionItem("", "لايبزيغ (ساكسونيا)", "Leipzig", 51.3397, 12.3731, "Europe/Berlin"),
            RegionItem("", "هانوفر (ساكسونيا السفلى)", "Hanover", 52.3759, 9.7320, "Europe/Berlin"),
            RegionItem("", "نورنبرغ (بافاريا)", "Nuremberg", 49.4521, 11.0767, "Europe/Berlin"),
            RegionItem("", "بريمن", "Bremen", 53.0793, 8.8017, "Europe/Berlin")
        ),

        // Canada
        "Canada" to listOf(
            RegionItem("", "تورونتو (أونتاريو)", "Toronto", 43.6532, -79.3832, "America/Toronto"),
            RegionItem("", "مونتريال (كيبك)", "Montreal", 45.5017, -73.5673, "America/Toronto"),
            RegionItem("", "فانكوفر (كولومبيا البريطانية)", "Vancouver", 49.2827, -123.1207, "America/Vancouver"),
            RegionItem("", "أوتاوا (العاصمة)", "Ottawa", 45.4215, -75.6972, "America/Toronto"),
            RegionItem("", "كالغاري (ألبرتا)", "Calgary", 51.0447, -114.0719, "America/Edmonton"),
            RegionItem("", "إدمونتون (ألبرتا)", "Edmonton", 53.5461, -113.4938, "America/Edmonton"),
            RegionItem("", "وينيبغ (مانيتوبا)", "Winnipeg", 49.8951, -97.1384, "America/Winnipeg"),
            RegionItem("", "كيبك سيتي (كيبك)", "Quebec City", 46.8139, -71.2080, "America/Toronto"),
            RegionItem("", "هاليفاكس (نوفا سكوشيا)", "Halifax", 44.6488, -63.5752, "America/Halifax")
        ),

        // Turkey
        "Turkey" to listOf(
            RegionItem("", "إسطنبول", "Istanbul", 41.0082, 28.9784, "Europe/Istanbul"),
            RegionItem("", "أنقرة (العاصمة)", "Ankara", 39.9334, 32.8597, "Europe/Istanbul"),
            RegionItem("", "إزمير", "Izmir", 38.4237, 27.1428, "Europe/Istanbul"),
            RegionItem("", "بورصة", "Bursa", 40.1885, 29.0610, "Europe/Istanbul"),
            RegionItem("", "أنطاليا", "Antalya", 36.8969, 30.7133, "Europe/Istanbul"),
            RegionItem("", "أضنة", "Adana", 37.0000, 35.3213, "Europe/Istanbul"),
            RegionItem("", "قونية", "Konya", 37.8746, 32.4932, "Europe/Istanbul"),
            RegionItem("", "غازي عنتاب", "Gaziantep", 37.0662, 37.3833, "Europe/Istanbul"),
            RegionItem("", "طرابزون", "Trabzon", 41.0027, 39.7168, "Europe/Istanbul")
        ),

        // Belgium
        "Belgium" to listOf(
            RegionItem("", "بروكسل (العاصمة)", "Brussels", 50.8503, 4.3517, "Europe/Brussels"),
            RegionItem("", "أنتويرب", "Antwerp", 51.2194, 4.4025, "Europe/Brussels"),
            RegionItem("", "غنت", "Ghent", 51.0543, 3.7174, "Europe/Brussels"),
            RegionItem("", "شارلوروا", "Charleroi", 50.4108, 4.4446, "Europe/Brussels"),
            RegionItem("", "لييج", "Liege", 50.6326, 5.5797, "Europe/Brussels"),
            RegionItem("", "بروج", "Bruges", 51.2093, 3.2247, "Europe/Brussels"),
            RegionItem("", "نامور", "Namur", 50.4674, 4.8720, "Europe/Brussels")
        )
    )

    /**
     * Resolves a country given as its Arabic name, English name or two-letter id to its entry.
     * Each comparison is whole-string and ignores case, so "algeria", "ALGERIA" and "dz" all give
     * the Algeria entry. Input with a trailing space, such as "Algeria ", matches nothing, and
     * neither does a prefix such as "Alg". Unmatched input, including the empty string, returns
     * COUNTRIES.first() rather than null. Callers therefore cannot tell a miss from a real request
     * for Algeria.
     */
    fun getCountry(name: String): CountryItem {
        // find returns null when no entry matches, and the elvis operator replaces that null with
        // the first entry, which keeps the return type non-null.
        return COUNTRIES.find { 
            // Entries are tried in list order, and within an entry the three tests short-circuit,
            // so the earliest entry matching any field wins. Ignoring case has no effect on Arabic
            // text, which has no letter case, so the nameAr test behaves as an exact comparison.
            it.nameAr.equals(name, ignoreCase = true) || 
            it.nameEn.equals(name, ignoreCase = true) ||
            it.id.equals(name, ignoreCase = true)
        } ?: COUNTRIES.first()
    }

    /**
     * Returns the place list for a country named in any form that getCountry accepts. For example,
     * "us" or "United States" gives the 51 US entries. An unrecognised name such as "Narnia"
     * resolves to Algeria and gives its 58 entries.
     */
    fun getRegionsForCountry(countryName: String): List<RegionItem> {
        // country is never null: getCountry always returns an element of COUNTRIES, falling back
        // to the first one.
        val country = getCountry(countryName)
        // The nameEn key is tried first, and because the map is keyed by the English names, it is
        // the lookup that hits for every country listed now. The nameAr lookup and the
        // values.first() fallback come into play only for an entry whose English name has no key.
        // In that case the Arabic name must be a key, or the Algeria list is returned without any
        // signal that the lookup missed.
        return COUNTRY_REGIONS_MAP[country.nameEn] ?: COUNTRY_REGIONS_MAP[country.nameAr] ?: COUNTRY_REGIONS_MAP.values.first()
    }

    /**
     * Resolves a place name within a country to one RegionItem, never null. Up to three passes run
     * over the same list: a whole-name match, then a containment or code-prefix match, then the
     * list's first entry. For ("Morocco", "fez"), the first pass finds Fez by nameEn, ignoring
     * case. For ("Morocco", " Fez"), the first pass fails because of the leading space, but the
     * second finds Fez because the input contains it. For ("Morocco", ""), nothing matches and
     * Casablanca, the first entry, is returned.
     */
    fun findRegion(countryName: String, regionName: String): RegionItem {
        // The country goes through getCountry, so an unrecognised country name searches the
        // Algeria list. ("Atlantis", "Oran") still returns Oran. ("Atlantis", "Paris") matches no
        // Algerian name or code and returns Adrar.
        val regions = getRegionsForCountry(countryName)
        // An exact nameAr, nameEn or displayName (ignoring case) wins over every other match, so
        // "Las Palmas" is not taken for the earlier "Palma", nor "West Virginia" for "Virginia".
        // Otherwise the first region satisfying any one condition wins.
        return regions.find {
            // Whitespace is not trimmed, so "Oran " fails this pass and is caught by the
            // containment pass below, while "ORAN" passes here because case is ignored. Every
            // field of an entry is compared with the whole input, so one entry can match through
            // its Arabic name, its English name or its displayName.
            it.nameAr.equals(regionName, ignoreCase = true) ||
            it.nameEn.equals(regionName, ignoreCase = true) ||
            it.displayName.equals(regionName, ignoreCase = true)
        } ?: regions.find {
            // Conditions run per entry in this order: substring matches, then code prefix.
            // Substring checks look for the stored name inside regionName, not the reverse.
            // "Oran, Algeria" therefore finds Oran, but "Ora" finds nothing and falls back. The nameAr substring check is case-sensitive;
            // the nameEn one ignores case. The code prefix test needs the isNotBlank guard,
            // because every string starts with "". Without the guard, the first entry with an
            // empty code would match any input. The prefix test is case-sensitive: "CA" matches
            // input "CA-..." but not "California". A code-prefixed input such as "16 Algiers"
            // matches by code only if no earlier entry matched first.
            regionName.contains(it.nameAr) ||
            regionName.contains(it.nameEn, ignoreCase = true) ||
            (it.code.isNotBlank() && regionName.startsWith(it.code))
        } ?: regions.first()
    }
}
