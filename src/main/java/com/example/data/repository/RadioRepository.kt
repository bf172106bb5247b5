/*
 * Builds a fixed, in-memory catalogue of radio location nodes, each bundling one or more stations,
 * and answers country lookups over it. The first call to either query reads locationNodes, whose
 * lazy block builds the whole list once. It adds the 48 Algerian regional nodes through
 * createWilayaNode, then hand-written nodes for Tunisia, France and Spain. After that build
 * nothing changes the list; both queries only filter or map it. Stream addresses are plain strings
 * handed on to whatever plays them, and country keys are the French spellings stored on each node.
 */
package com.example.data.repository

import com.example.data.model.LocationNode
import com.example.data.model.RadioStation

/**
 * RadioRepository is the sole source of truth for our radio streams.
 * Pre-populated with streams from Algeria, Tunisia, France, and Spain.
 */
object RadioRepository {
    
    /**
     * Returns the country labels in the order each first appears in locationNodes, because
     * distinct keeps the first occurrence; with the data below that is Algérie, Tunisie, France,
     * Espagne. These are exactly the strings getNodesByCountry expects back. Calling this is
     * enough to trigger the one-time build of locationNodes. A new node whose country differs from
     * an existing one only by case or accent adds a separate entry, since distinct compares
     * exactly.
     */
    fun getAllCountries(): List<String> {
        // map yields one entry per node, 56 with the data below, before distinct collapses them to
        // four.
        return locationNodes.map { it.country }.distinct()
    }

    /**
     * Filters the node list by country without regard to letter case and keeps build order, so
     * Algerian nodes come back in wilaya-code order 01 to 48. For example "tunisie" returns the
     * five Tunisian nodes, Tunis first. "Tunisia", or any name not stored on a node, returns an
     * empty list rather than failing. Each call produces a new list.
     */
    fun getNodesByCountry(country: String): List<LocationNode> {
        // equals with ignoreCase set to true compares character by character after case mapping.
        // It does no trimming, so " France" with a leading space matches nothing.
        return locationNodes.filter { it.country.equals(country, true) }
    }


    /**
     * Built on first access and then cached for the life of the process. Kotlin's default lazy
     * mode is synchronized, so concurrent first callers share a single build. The order of the add
     * calls below is the order every caller sees, and both query methods depend on it. The list
     * holds 56 nodes: 48 Algerian, 5 Tunisian, 1 French and 2 Spanish.
     */
    val locationNodes: List<LocationNode> by lazy {
        // The mutable builder lives only inside this block. It is copied to a read-only list at
        // the end, so callers cannot add to or remove from the catalogue through the returned
        // value.
        val nodes = mutableListOf<LocationNode>()

        // --- Algeria (الجزائر) 48 Wilayas ---
        nodes.add(createWilayaNode("01", "Adrar", "أدرار", 27.8742, -0.2939, "https://radioadrar.ice.infomaniak.ch/adrar.mp3", "95.5 FM"))
        // These calls pass, in order, the two-digit wilaya code, French name, Arabic name,
        // latitude, longitude, stream address and frequency label; createWilayaNode turns each
        // into one node holding one station. The code is a zero-padded string, so ids read
        // dz_wilaya_02 rather than dz_wilaya_2. A repeated code would produce duplicate node and
        // station ids, and nothing here checks for that.
        nodes.add(createWilayaNode("02", "Chlef", "الشلف", 36.1652, 1.3345, "https://radiochlef.ice.infomaniak.ch/chlef.mp3", "87.7 FM"))
        nodes.add(createWilayaNode("03", "Laghouat", "الأغواط", 33.8, 2.865, "https://radiolaghouat.ice.infomaniak.ch/laghouat.mp3", "91.8 FM"))
        nodes.add(createWilayaNode("04", "Oum El Bouaghi", "أم البواقي", 35.8755, 7.1135, "https://radiooumbouaghi.ice.infomaniak.ch/oumbouaghi.mp3", "96.4 FM"))
        nodes.add(createWilayaNode("05", "Batna", "باتنة", 35.5559, 6.1741, "https://radiobatna.ice.infomaniak.ch/batna.mp3", "91.5 FM"))
        nodes.add(createWilayaNode("06", "Béjaïa", "بجاية", 36.7559, 5.0843, "https://radiobejaia.ice.infomaniak.ch/bejaia.mp3", "88.7 FM"))
        nodes.add(createWilayaNode("07", "Biskra", "بسكرة", 34.8504, 5.7281, "https://radiobiskra.ice.infomaniak.ch/biskra.mp3", "91.2 FM"))
        nodes.add(createWilayaNode("08", "Béchar", "بشار", 31.6167, -2.2167, "https://radiobechar.ice.infomaniak.ch/bechar.mp3", "89.3 FM"))
        nodes.add(createWilayaNode("09", "Blida", "البليدة", 36.47, 2.83, "https://radioblida.ice.infomaniak.ch/blida.mp3", "94.0 FM"))
        nodes.add(createWilayaNode("10", "Bouira", "البويرة", 36.3749, 3.902, "https://radiobouira.ice.infomaniak.ch/bouira.mp3", "89.0 FM"))
        nodes.add(createWilayaNode("11", "Tamanrasset", "تمنراست", 22.785, 5.5228, "https://radiotamanrasset.ice.infomaniak.ch/tamanrasset.mp3", "92.0 FM"))
        nodes.add(createWilayaNode("12", "Tébessa", "تبسة", 35.4042, 8.1242, "https://radiotebessa.ice.infomaniak.ch/locales.mp3", "90.7 FM"))
        nodes.add(createWilayaNode("13", "Tlemcen", "تلمسان", 34.8783, -1.315, "https://radiotlemcen.ice.infomaniak.ch/tlemcen.mp3", "100.8 FM"))
        nodes.add(createWilayaNode("14", "Tiaret", "تيارت", 35.371, 1.317, "https://radiotiaret.ice.infomaniak.ch/tiaret.mp3", "99.0 FM"))
        nodes.add(createWilayaNode("15", "Tizi Ouzou", "تيزي وزو", 36.7118, 4.0459, "https://radiotiziouzou.ice.infomaniak.ch/tiziouzou.mp3", "93.0 FM"))
        // The Arabic name here carries an extra suffix after a dash. It flows unchanged into the
        // station name, the node name and the genre text, giving the display name "16 - Alger
        // (الجزائر - البهجة)".
        nodes.add(createWilayaNode("16", "Alger", "الجزائر - البهجة", 36.7538, 3.0588, "https://radioalger.ice.infomaniak.ch/bahdja.mp3", "94.2 FM"))
        nodes.add(createWilayaNode("17", "Djelfa", "الجلفة", 34.6728, 3.263, "https://radiodjelfa.ice.infomaniak.ch/djelfa.mp3", "91.3 FM"))
        nodes.add(createWilayaNode("18", "Jijel", "جيجل", 36.8206, 5.7667, "https://radiojijel.ice.infomaniak.ch/jijel.mp3", "97.5 FM"))
        nodes.add(createWilayaNode("19", "Sétif", "سطيف", 36.1911, 5.4137, "https://radiosetif.ice.infomaniak.ch/setif.mp3", "90.5 FM"))
        nodes.add(createWilayaNode("20", "Saïda", "سعيدة", 34.8303, 0.1517, "https://radiosaida.ice.infomaniak.ch/saida.mp3", "98.2 FM"))
        // Frequency labels are free text and repeat across wilayas; this one equals Adrar's, and
        // Blida and Aïn Defla also share one. They therefore cannot serve as a lookup key; the
        // generated ids are the unique handle.
        nodes.add(createWilayaNode("21", "Skikda", "سكيكدة", 36.8792, 6.907, "https://radioskikda.ice.infomaniak.ch/skikda.mp3", "95.5 FM"))
        nodes.add(createWilayaNode("22", "Sidi Bel Abbès", "سيدي بلعباس", 35.1899, -0.6308, "https://radiosidibelabes.ice.infomaniak.ch/sidibelabes.mp3", "99.2 FM"))
        nodes.add(createWilayaNode("23", "Annaba", "عنابة", 36.9, 7.7667, "https://radioannaba.ice.infomaniak.ch/annaba.mp3", "103.5 FM"))
        nodes.add(createWilayaNode("24", "Guelma", "قالمة", 36.4621, 7.4261, "https://radioguelma.ice.infomaniak.ch/guelma.mp3", "92.6 FM"))
        nodes.add(createWilayaNode("25", "Constantine", "قسنطينة", 36.365, 6.6147, "https://radioconstantine.ice.infomaniak.ch/constantine.mp3", "93.9 FM"))
        nodes.add(createWilayaNode("26", "Médéa", "المدية", 36.2642, 2.7539, "https://radiomedea.ice.infomaniak.ch/medea.mp3", "99.2 FM"))
        nodes.add(createWilayaNode("27", "Mostaganem", "مستغانم", 35.9311, 0.0892, "https://radiomostaganem.ice.infomaniak.ch/mostaganem.mp3", "101.2 FM"))
        nodes.add(createWilayaNode("28", "M'Sila", "المسيلة", 35.7058, 4.5419, "https://radiomsila.ice.infomaniak.ch/msila.mp3", "90.2 FM"))
        nodes.add(createWilayaNode("29", "Mascara", "معسكر", 35.3966, 0.1403, "https://radiomascara.ice.infomaniak.ch/mascara.mp3", "100.3 FM"))
        nodes.add(createWilayaNode("30", "Ouargla", "ورقلة", 31.9539, 5.3293, "https://radioouargla.ice.infomaniak.ch/ouargla.mp3", "98.9 FM"))
        nodes.add(createWilayaNode("31", "Oran", "وهران", 35.6987, -0.6341, "https://radiooran.ice.infomaniak.ch/oran.mp3", "92.7 FM"))
        nodes.add(createWilayaNode("32", "El Bayadh", "البيض", 33.6832, 1.0193, "https://radioelbayedh.ice.infomaniak.ch/radioelbayedh.mp3", "88.6 FM"))
        nodes.add(createWilayaNode("33", "Illizi", "إليزي", 26.4833, 8.4667, "https://radioillizi.ice.infomaniak.ch/illizi.mp3", "94.5 FM"))
        nodes.add(createWilayaNode("34", "Bordj Bou Arréridj", "برج بوعريريج", 36.0732, 4.7611, "https://radiobordjboubrreridj.ice.infomaniak.ch/bordjboubrreridj.mp3", "96.2 FM"))
        nodes.add(createWilayaNode("35", "Boumerdès", "بومرداس", 36.7599, 3.4735, "https://radioboumerdes.ice.infomaniak.ch/boumerdes.mp3", "92.6 FM"))
        nodes.add(createWilayaNode("36", "El Tarf", "الطارف", 36.7672, 8.3138, "https://radiotaref.ice.infomaniak.ch/taref.mp3", "90.3 FM"))
        nodes.add(createWilayaNode("37", "Tindouf", "تندوف", 27.6711, -8.1474, "https://radiotindouf.ice.infomaniak.ch/tindouf.mp3", "96.0 FM"))
        nodes.add(createWilayaNode("38", "Tissemsilt", "تيسمسيلت", 35.6072, 1.8108, "https://radiotissemssilt.ice.infomaniak.ch/tissemssilt.mp3", "93.3 FM"))
        nodes.add(createWilayaNode("39", "El Oued", "الوادي", 33.3683, 6.8674, "https://radioouedsouf.ice.infomaniak.ch/ouedsouf.mp3", "89.0 FM"))
        nodes.add(createWilayaNode("40", "Khenchela", "خنشلة", 35.4358, 7.1433, "https://radiokhenchela.ice.infomaniak.ch/khenchela.mp3", "89.9 FM"))
        nodes.add(createWilayaNode("41", "Souk Ahras", "سوق أهراس", 36.2864, 7.9511, "https://radiosoukahras.ice.infomaniak.ch/soukahras.mp3", "92.0 FM"))
        nodes.add(createWilayaNode("42", "Tipaza", "تيبازة", 36.5897, 2.4475, "https://radiotipaza.ice.infomaniak.ch/tipaza.mp3", "93.0 FM"))
        nodes.add(createWilayaNode("43", "Mila", "ميلة", 36.4503, 6.2644, "https://radiomila.ice.infomaniak.ch/mila.mp3", "96.9 FM"))
        nodes.add(createWilayaNode("44", "Aïn Defla", "عين الدفلى", 36.2639, 1.9678, "https://radioaindefla.ice.infomaniak.ch/aindefla.mp3", "94.0 FM"))
        nodes.add(createWilayaNode("45", "Naâma", "النعامة", 33.2667, -0.3167, "https://radionaama.ice.infomaniak.ch/naama.mp3", "91.8 FM"))
        nodes.add(createWilayaNode("46", "Aïn Témouchent", "عين تموشنت", 35.2975, -1.1404, "https://radioaintimouchent.ice.infomaniak.ch/aintimouchent.mp3", "97.7 FM"))
        nodes.add(createWilayaNode("47", "Ghardaïa", "غرداية", 32.4909, 3.6736, "https://radioghardaia.ice.infomaniak.ch/ghardaia.mp3", "93.0 FM"))
        // Last of the 48 wilaya calls. Codes run contiguously from 01, so the Algerian block stays
        // in code order only if a new wilaya appended here uses the next number.
        nodes.add(createWilayaNode("48", "Relizane", "غليزان", 35.7408, 0.5558, "https://radiorelizane.ice.infomaniak.ch/relizan.mp3", "90.9 FM"))

        // --- Tunisia (5 Regional Nodes: Tunis & 4 Gouvernorats) ---
        
        // Node 1: Tunis Central (Hoster of 5 national channels)
        val tunisStations = listOf(
            RadioStation(
                id = "tn_nationale",
                name = "الإذاعة الوطنية التونسية",
                streamUrl = "https://radio.radiotunisienne.tn/nationale",
                logo = null,
                genre = "Généraliste & Information",
                frequency = "105.3 FM",
                country = "Tunisie",
                city = "Tunis",
                lat = 36.8065,
                lng = 10.1815
            ),
            RadioStation(
                id = "tn_jeunes",
                name = "إذاعة الشباب",
                streamUrl = "https://radio.radiotunisienne.tn/jeunes",
                logo = null,
                genre = "Jeunesse, Musique & Divertissement",
                frequency = "96.5 FM",
                country = "Tunisie",
                city = "Tunis",
                lat = 36.8065,
                lng = 10.1815
            ),
            RadioStation(
                id = "tn_zaitouna",
                name = "إذاعة الزيتونة للقرآن الكريم",
                streamUrl = "https://radio.radiotunisienne.tn/radiozaitouna",
                logo = null,
                genre = "Coran & Culture Islamique",
                frequency = "99.7 FM",
                country = "Tunisie",
                city = "Tunis",
                lat = 36.8065,
                lng = 10.1815
            ),
            RadioStation(
                id = "tn_culturelle",
                name = "إذاعة تونس الثقافية",
                streamUrl = "https://radio.radiotunisienne.tn/culturelle",
                logo = null,
                genre = "Culture, Arts & Littérature",
                frequency = "87.8 FM",
                country = "Tunisie",
                city = "Tunis",
                lat = 36.8065,
                lng = 10.1815
            ),
            RadioStation(
                id = "tn_rtci",
                name = "إذاعة تونس الدولية RTCI",
                streamUrl = "https://radio.radiotunisienne.tn/rtci",
                logo = null,
                genre = "International & Polyglotte",
                frequency = "92.0 FM",
                country = "Tunisie",
                city = "Tunis",
                lat = 36.8065,
                lng = 10.1815
            )
        )
        // Unlike the Algerian entries, Tunisian nodes are written out in full, with type City and
        // country Tunisie. This is the only Tunisian node with several stations, holding the five
        // in tunisStations in list order. Each station repeats the node's country, city and
        // coordinates by hand, so moving the node means editing every station too. The four
        // regional nodes that follow each wrap one station whose id is the node id plus _station.
        nodes.add(LocationNode(
            id = "tn_tunis",
            name = "Tunis (تونس العاصمة)",
            country = "Tunisie",
            countryCode = "TN",
            lat = 36.8065,
            lng = 10.1815,
            type = "City",
            stations = tunisStations,
            flag = "🇹🇳"
        ))

        // Other 4 Tunisian Gouvernorats:
        // Monastir
        nodes.add(LocationNode(
            id = "tn_monastir",
            name = "Monastir (المنستير)",
            country = "Tunisie",
            countryCode = "TN",
            lat = 35.7643,
            lng = 10.8113,
            type = "City",
            flag = "🇹🇳",
            stations = listOf(
                RadioStation(
                    id = "tn_monastir_station",
                    name = "إذاعة المنستير",
                    streamUrl = "https://radio.radiotunisienne.tn/monastir",
                    logo = null,
                    genre = "Régionale & Culture Sahel",
                    frequency = "104.7 FM",
                    country = "Tunisie",
                    city = "Monastir",
                    lat = 35.7643,
                    lng = 10.8113
                )
            )
        ))

        // Le Kef
        nodes.add(LocationNode(
            id = "tn_kef",
            name = "Le Kef (الكاف)",
            country = "Tunisie",
            countryCode = "TN",
            lat = 36.1742,
            lng = 8.7049,
            type = "City",
            flag = "🇹🇳",
            stations = listOf(
                RadioStation(
                    id = "tn_kef_station",
                    name = "إذاعة الكاف",
                    streamUrl = "https://radio.radiotunisienne.tn/kef",
                    logo = null,
                    genre = "Régionale Nord-Ouest",
                    frequency = "96.8 FM",
                    country = "Tunisie",
                    city = "Le Kef",
                    lat = 36.1742,
                    lng = 8.7049
                )
            )
        ))

        // Gafsa
        nodes.add(LocationNode(
            id = "tn_gafsa",
            name = "Gafsa (قفصة)",
            country = "Tunisie",
            countryCode = "TN",
            lat = 34.4250,
            lng = 8.7842,
            type = "City",
            flag = "🇹🇳",
            stations = listOf(
                RadioStation(
                    id = "tn_gafsa_station",
                    name = "إذاعة قفصة",
                    streamUrl = "https://radio.radiotunisienne.tn/gafsa",
                    logo = null,
                    genre = "Régionale Sud-Ouest",
                    frequency = "91.8 FM",
                    country = "Tunisie",
                    city = "Gafsa",
                    lat = 34.4250,
                    lng = 8.7842
                )
            )
        ))

        // Tataouine
        nodes.add(LocationNode(
            id = "tn_tataouine",
            name = "Tataouine (تطاوين)",
            country = "Tunisie",
            countryCode = "TN",
            lat = 32.9297,
            lng = 10.4518,
            type = "City",
            flag = "🇹🇳",
            stations = listOf(
                RadioStation(
                    id = "tn_tataouine_station",
                    name = "إذاعة تطاوين",
                    streamUrl = "https://radio.radiotunisienne.tn/tataouine",
                    logo = null,
                    genre = "Régionale Sud & Sahara",
                    frequency = "96.5 FM",
                    country = "Tunisie",
                    city = "Tataouine",
                    lat = 32.9297,
                    lng = 10.4518
                )
            )
        ))

        // --- France (Paris & Major National Channels) ---
        val parisStations = listOf(
            RadioStation(
                id = "fr_rtl",
                name = "RTL",
                streamUrl = "http://icecast.rtl.fr/rtl-1-44-128?listen=webCwsBCggNCQgLDQUGBAcGBg",
                logo = null,
                genre = "Généraliste & Information",
                frequency = "104.3 FM",
                country = "France",
                city = "Paris",
                lat = 48.8566,
                lng = 2.3522
            ),
            RadioStation(
                id = "fr_nrj",
                name = "NRJ",
                streamUrl = "https://streaming.nrjaudio.fm/oumvmk8fnozc?origine=fluxradios",
                logo = null,
                genre = "Hits Music Only",
                frequency = "100.3 FM",
                country = "France",
                city = "Paris",
                lat = 48.8566,
                lng = 2.3522
            ),
            RadioStation(
                id = "fr_rmc",
                name = "RMC",
                streamUrl = "http://audio.bfmtv.com/rmcradio_128.mp3",
                logo = null,
                genre = "Info, Talk & Sport",
                frequency = "103.1 FM",
                country = "France",
                city = "Paris",
                lat = 48.8566,
                lng = 2.3522
            ),
            RadioStation(
                id = "fr_europe1",
                name = "Europe 1",
                streamUrl = "https://stream.europe1.fr/europe1.mp3",
                logo = null,
                genre = "Actualités & Débats",
                frequency = "104.7 FM",
                country = "France",
                city = "Paris",
                lat = 48.8566,
                lng = 2.3522
            ),
            RadioStation(
                id = "fr_nostalgie",
                name = "Nostalgie",
                streamUrl = "https://streaming.nrjaudio.fm/oug7girb92oc?origine=fluxradios",
                logo = null,
                genre = "Les Plus Grands Hits",
                frequency = "90.4 FM",
                country = "France",
                city = "Paris",
                lat = 48.8566,
                lng = 2.3522
            ),
            RadioStation(
                id = "fr_skyrock",
                name = "Skyrock",
                streamUrl = "http://icecast.skyrock.net/s/natio_mp3_128k",
                logo = null,
                genre = "Rap & RnB Non Stop",
                frequency = "96.0 FM",
                country = "France",
                city = "Paris",
                lat = 48.8566,
                lng = 2.3522
            ),
            RadioStation(
                id = "fr_rfm",
                name = "RFM",
                streamUrl = "http://stream.rfm.fr/rfm.mp3",
                logo = null,
                genre = "Le Meilleur de la Musique",
                frequency = "103.9 FM",
                country = "France",
                city = "Paris",
                lat = 48.8566,
                lng = 2.3522
            ),
            RadioStation(
                id = "fr_fun",
                name = "Fun Radio",
                streamUrl = "http://streaming.radio.funradio.fr/fun-1-44-128",
                logo = null,
                genre = "Electro & Dance",
                frequency = "101.9 FM",
                country = "France",
                city = "Paris",
                lat = 48.8566,
                lng = 2.3522
            ),
            RadioStation(
                id = "fr_inter",
                name = "France Inter",
                streamUrl = "https://icecast.radiofrance.fr/franceinter-midfi.mp3?id=openapi",
                logo = null,
                genre = "Actualités & Société",
                frequency = "87.8 FM",
                country = "France",
                city = "Paris",
                lat = 48.8566,
                lng = 2.3522
            ),
            RadioStation(
                id = "fr_info",
                name = "franceinfo",
                streamUrl = "https://icecast.radiofrance.fr/franceinfo-midfi.mp3?id=openapi",
                logo = null,
                genre = "Information en Continu 24/7",
                frequency = "105.5 FM",
                country = "France",
                city = "Paris",
                lat = 48.8566,
                lng = 2.3522
            ),
            RadioStation(
                id = "fr_culture",
                name = "France Culture",
                streamUrl = "https://icecast.radiofrance.fr/franceculture-lofi.mp3?id=openapi",
                logo = null,
                genre = "Culture, Savoirs & Idées",
                frequency = "93.5 FM",
                country = "France",
                city = "Paris",
                lat = 48.8566,
                lng = 2.3522
            ),
            RadioStation(
                id = "fr_musique",
                name = "France Musique",
                streamUrl = "https://icecast.radiofrance.fr/francemusique-midfi.mp3?id=openapi",
                logo = null,
                genre = "Classique, Jazz & Concerts",
                frequency = "91.7 FM",
                country = "France",
                city = "Paris",
                lat = 48.8566,
                lng = 2.3522
            ),
            RadioStation(
                id = "fr_fip",
                name = "FIP",
                streamUrl = "https://icecast.radiofrance.fr/fip-midfi.mp3?id=openapi",
                logo = null,
                genre = "Musique Éclectique & Découvertes",
                frequency = "105.1 FM",
                country = "France",
                city = "Paris",
                lat = 48.8566,
                lng = 2.3522
            ),
            RadioStation(
                id = "fr_mouv",
                name = "Mouv'",
                streamUrl = "https://icecast.radiofrance.fr/mouv-midfi.mp3?id=openapi",
                logo = null,
                genre = "Hip-Hop & Musiques Urbaines",
                frequency = "92.1 FM",
                country = "France",
                city = "Paris",
                lat = 48.8566,
                lng = 2.3522
            )
        )
        // France is represented by this single node carrying the 14 stations of parisStations. All
        // of them copy the node's city and coordinates literally rather than deriving them.
        // Several stream addresses include query parameters, which are part of the stored string
        // and are passed on unchanged, since nothing here rewrites addresses.
        nodes.add(LocationNode(
            id = "fr_paris",
            name = "Paris (باريس)",
            country = "France",
            countryCode = "FR",
            lat = 48.8566,
            lng = 2.3522,
            type = "City",
            stations = parisStations,
            flag = "🇫🇷"
        ))

        // --- Spain (Madrid, Barcelone & Major National Channels) ---
        val madridStations = listOf(
            RadioStation(
                id = "es_cadenaser",
                name = "Cadena SER",
                streamUrl = "https://playerservices.streamtheworld.com/api/livestream-redirect/CADENASER.mp3",
                logo = null,
                genre = "Generalista & Noticias",
                frequency = "105.4 FM",
                country = "Espagne",
                city = "Madrid",
                lat = 40.4168,
                lng = -3.7038
            ),
            RadioStation(
                id = "es_cope",
                name = "COPE",
                streamUrl = "https://flucast09-h-cloud.flumotion.com/cope/net1.mp3",
                logo = null,
                genre = "Información & Deportes",
                frequency = "106.3 FM",
                country = "Espagne",
                city = "Madrid",
                lat = 40.4168,
                lng = -3.7038
            ),
            RadioStation(
                id = "es_los40",
                name = "LOS40",
                streamUrl = "https://playerservices.streamtheworld.com/api/livestream-redirect/Los40.mp3",
                logo = null,
                genre = "Éxitos Musicales Pop/Urban",
                frequency = "93.9 FM",
                country = "Espagne",
                city = "Madrid",
                lat = 40.4168,
                lng = -3.7038
            ),
            RadioStation(
                id = "es_cadenadial",
                name = "Cadena Dial",
                streamUrl = "https://playerservices.streamtheworld.com/api/livestream-redirect/CADENADIAL.mp3",
                logo = null,
                genre = "Música en Español",
                frequency = "91.7 FM",
                country = "Espagne",
                city = "Madrid",
                lat = 40.4168,
                lng = -3.7038
            ),
            RadioStation(
                id = "es_rne_nacional",
                name = "RNE - Radio Nacional",
                streamUrl = "https://rtvelivestream.rtve.es/rtvesec/rne/rne_r1_main.m3u8",
                logo = null,
                genre = "Generalista Pública & Actualidad",
                frequency = "88.2 FM",
                country = "Espagne",
                city = "Madrid",
                lat = 40.4168,
                lng = -3.7038
            ),
            RadioStation(
                id = "es_rne_radio5",
                name = "Radio 5",
                streamUrl = "https://rtvelivestream.rtve.es/rtvesec/rne/rne_r5_madrid_main.m3u8",
                logo = null,
                genre = "Todo Noticias 24h",
                frequency = "90.3 FM",
                country = "Espagne",
                city = "Madrid",
                lat = 40.4168,
                lng = -3.7038
            ),
            RadioStation(
                id = "es_radiomarca",
                name = "Radio Marca",
                streamUrl = "https://playerservices.streamtheworld.com/api/livestream-redirect/RADIOMARCA_NACIONAL.mp3",
                logo = null,
                genre = "Deporte en Directo",
                frequency = "103.5 FM",
                country = "Espagne",
                city = "Madrid",
                lat = 40.4168,
                lng = -3.7038
            ),
            RadioStation(
                id = "es_cadena100",
                name = "Cadena 100",
                streamUrl = "http://cadena100-streamers-mp3.flumotion.com/cadena100/cadena100.mp3",
                logo = null,
                genre = "La Mejor Variedad Musical",
                frequency = "99.5 FM",
                country = "Espagne",
                city = "Madrid",
                lat = 40.4168,
                lng = -3.7038
            ),
            RadioStation(
                id = "es_kissfm",
                name = "KISS FM",
                streamUrl = "https://kissfm.kissfmradio.cires21.com/kissfm.mp3",
                logo = null,
                genre = "Pop Clásico & 80s/90s",
                frequency = "102.7 FM",
                country = "Espagne",
                city = "Madrid",
                lat = 40.4168,
                lng = -3.7038
            ),
            RadioStation(
                id = "es_los40classic",
                name = "LOS40 Classic",
                streamUrl = "https://playerservices.streamtheworld.com/api/livestream-redirect/LOS40_CLASSIC.mp3",
                logo = null,
                genre = "Grandes Éxitos de la Música",
                frequency = "89.0 FM",
                country = "Espagne",
                city = "Madrid",
                lat = 40.4168,
                lng = -3.7038
            ),
            RadioStation(
                id = "es_esradio",
                name = "esRadio",
                streamUrl = "https://libertaddigital-radio-live1.flumotion.com/libertaddigital/ld-live1-high.mp3",
                logo = null,
                genre = "Opinión & Actualidad",
                frequency = "99.1 FM",
                country = "Espagne",
                city = "Madrid",
                lat = 40.4168,
                lng = -3.7038
            )
        )
        // Madrid holds 11 stations. Two of their addresses end in .m3u8, an HLS playlist, while
        // the other nine end in .mp3, so whatever plays streamUrl must handle both kinds.
        // Barcelona follows as a second Spanish node with one station, so
        // getNodesByCountry("Espagne") returns Madrid then Barcelona.
        nodes.add(LocationNode(
            id = "es_madrid",
            name = "Madrid (مدريد)",
            country = "Espagne",
            countryCode = "ES",
            lat = 40.4168,
            lng = -3.7038,
            type = "City",
            stations = madridStations,
            flag = "🇪🇸"
        ))

        // Barcelone
        nodes.add(LocationNode(
            id = "es_barcelona",
            name = "Barcelone (برشلونة)",
            country = "Espagne",
            countryCode = "ES",
            lat = 41.3879,
            lng = 2.1699,
            type = "City",
            flag = "🇪🇸",
            stations = listOf(
                RadioStation(
                    id = "es_rac1",
                    name = "RAC1",
                    streamUrl = "https://playerservices.streamtheworld.com/api/livestream-redirect/RAC_1.mp3",
                    logo = null,
                    genre = "Generalista en Català",
                    frequency = "87.7 FM",
                    country = "Espagne",
                    city = "Barcelone",
                    lat = 41.3879,
                    lng = 2.1699
                )
            )
        ))

        // toList copies the builder into a new read-only list. As the last expression of the lazy
        // block, it becomes the cached value of locationNodes.
        nodes.toList()
    }

    /**
     * Builds one Algerian node holding exactly one station, deriving ids and display text from the
     * wilaya code and names so each of the 48 entries above stays one line. Node and station get
     * the same coordinates and country Algérie; the node also gets country code DZ and type
     * Wilaya. Worked example for code 02, Chlef: node id dz_wilaya_02, station id dz_station_02,
     * the name "02 - Chlef (الشلف)" on both, and city Chlef.
     */
    private fun createWilayaNode(
        code: String,
        nameFr: String,
        nameAr: String,
        lat: Double,
        lng: Double,
        streamUrl: String,
        frequency: String
    ): LocationNode {
        // Node and station ids use different prefixes with the same code. They therefore never
        // collide with each other or with the tn_, fr_ and es_ ids written by hand above.
        val nodeId = "dz_wilaya_$code"
        // The display name mixes both languages and leads with the code, e.g. "31 - Oran (وهران)".
        // It is reused as the node name below, so node and station always show the same text.
        val stationName = "$code - $nameFr ($nameAr)"
        
        // The genre is an Arabic phrase built around nameAr rather than a music category, and city
        // takes the French name. logo is null here, as it is for every station in this catalogue.
        val station = RadioStation(
            id = "dz_station_$code",
            name = stationName,
            streamUrl = streamUrl,
            logo = null,
            genre = "إذاعة $nameAr الجهوية",
            frequency = frequency,
            country = "Algérie",
            city = nameFr,
            lat = lat,
            lng = lng
        )

        // The station list holds just the one station built above. The type string Wilaya is the
        // only field that separates these nodes from the City nodes, so any code filtering on type
        // must use this exact spelling.
        return LocationNode(
            id = nodeId,
            name = stationName,
            country = "Algérie",
            countryCode = "DZ",
            lat = lat,
            lng = lng,
            type = "Wilaya",
            stations = listOf(station),
            flag = "🇩🇿"
        )
    }

}
