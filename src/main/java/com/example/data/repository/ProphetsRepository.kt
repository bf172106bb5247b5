/*
 * Holds a fixed, in-memory catalogue of fifty-three Arabic audio lecture episodes and offers a
 * plain text search over it. The catalogue is one read-only list built inside a singleton object,
 * so every caller shares the same story instances. Nothing here loads, caches or changes data at
 * run time, and searching never touches the network. Search only compares the query against
 * strings already in the list and returns either the whole list or a filtered list in episode
 * order. Callers need no setup and no call order: the first access to the object builds the list,
 * and every later call reads that same list.
 */
package com.example.data.repository

import com.example.data.model.ProphetStory

/**
 * Kotlin creates the single instance when any member is first accessed, through JVM class
 * initialization, so the catalogue is built exactly once even if several threads reach it at the
 * same moment. The object's only state is the list below, and neither member changes it. Because
 * the list is exposed as a read-only List, callers can keep and pass around any result of
 * searchStories without it being altered here. Adding a member that mutates the catalogue would
 * end that guarantee for every screen that already holds a reference.
 */
object ProphetsRepository {

    /**
     * Entries are in ascending id order, and that order is the order search results keep. The ids
     * run from 1 to 53 with no gaps or repeats. Each episodeNumber is its id padded to two digits,
     * so id 7 carries "07" and id 42 carries "42", which keeps text order and numeric order the
     * same. Every entry has the same speaker value. Each audioUrl is a full remote MP3 address
     * written with raw Arabic path segments rather than percent-encoded ones. A new entry should
     * follow the same id and padding pattern so that searches by digits stay consistent.
     */
    val stories = listOf(
        ProphetStory(
            id = 1,
            episodeNumber = "01",
            title = "ما قبل خلق آدم عليه السلام",
            speaker = "د. طارق السويدان",
            description = "بداية الخلق، خلق السماوات والأرض، الجن واستخلاف الأرض، وقبل نفخ الروح في آدم عليه السلام",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/ماقبل-خلق-آدم-عليه-السلام-قصص-الأنبياء-ح-1-1.mp3"
        ),
        ProphetStory(
            id = 2,
            episodeNumber = "02",
            title = "آدم عليه السلام - الجزء الأول",
            speaker = "د. طارق السويدان",
            description = "خلق أبي البشر آدم عليه السلام، سجود الملائكة وامتناع إبليس، وتعليم الأسماء كلها",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-آدم-عليه-السلام-1-قصص-الأنبياء-ح-2.mp3"
        ),
        ProphetStory(
            id = 3,
            episodeNumber = "03",
            title = "آدم عليه السلام - الجزء الثاني",
            speaker = "د. طارق السويدان",
            description = "خلق حواء، السكن في الجنة، شجرة الخلد، وسوسة الشيطان، والنزول إلى الأرض",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-آدم-عليه-السلام-2-قصص-الأنبياء-ح-3.mp3"
        ),
        ProphetStory(
            id = 4,
            episodeNumber = "04",
            title = "آدم عليه السلام - الجزء الثالث",
            speaker = "د. طارق السويدان",
            description = "الحياة في الأرض، قصة قابيل وهابيل، أول جريمة قتل في التاريخ، ووفاة آدم عليه السلام",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-آدم-عليه-السلام-3-قصص-الأنبياء-ح-4.mp3"
        ),
        ProphetStory(
            id = 5,
            episodeNumber = "05",
            title = "إدريس ونوح عليهما السلام",
            speaker = "د. طارق السويدان",
            description = "رسالة إدريس عليه السلام، بداية عبادة الأصنام في قوم نوح، وانطلاق دعوة نوح عليه السلام",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/سيدنا-إدريس-ونوح-عليهما-السلام-قصص-الأنبياء-ح-5.mp3"
        ),
        ProphetStory(
            id = 6,
            episodeNumber = "06",
            title = "نوح عليه السلام - السفينة والطوفان",
            speaker = "د. طارق السويدان",
            description = "صناعة الفلك بأمر الله، فوران التنور، الطوفان العظيم، غرق الكافرين وابن نوح ونجاة المؤمنين",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-نوح-عليه-السلام-قصص-الأنبياء-ح-6.mp3"
        ),
        ProphetStory(
            id = 7,
            episodeNumber = "07",
            title = "هود عليه السلام وقوم عاد",
            speaker = "د. طارق السويدان",
            description = "قوم عاد وإرم ذات العماد التي لم يُخلق مثلها في البلاد، دعوة هود وعذاب الريح الصرصر العاتية",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-هود-عليه-السلام-قصص-الأنبياء-ح-7.mp3"
        ),
        ProphetStory(
            id = 8,
            episodeNumber = "08",
            title = "صالح عليه السلام - الجزء الأول",
            speaker = "د. طارق السويدان",
            description = "قوم ثمود الذين جابوا الصخر بالواد، دعوة صالح عليه السلام وطلب القوم للمعجزة الكبرى",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-صالح-عليه-السلام-1-قصص-الأنبياء-ح-9.mp3"
        ),
        ProphetStory(
            id = 9,
            episodeNumber = "09",
            title = "صالح عليه السلام - الجزء الثاني",
            speaker = "د. طارق السويدان",
            description = "معجزة ناقة الله وسقياها، عقر الناقة من قدار بن سالف، وحلول الصيحة والرجفة بالمكذبين",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-صالح-عليه-السلام-2-قصص-الأنبياء-ح-10.mp3"
        ),
        ProphetStory(
            id = 10,
            episodeNumber = "10",
            title = "إبراهيم عليه السلام - الجزء الأول",
            speaker = "د. طارق السويدان",
            description = "نشأة خليل الرحمن إبراهيم عليه السلام، محاجة قومه وأبيه آزر، وتكسير الأصنام",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-ابراهيم-عليه-السلام-قصص-الأنبياء-ح-11.mp3"
        ),
        ProphetStory(
            id = 11,
            episodeNumber = "11",
            title = "إبراهيم وإسماعيل عليهما السلام",
            speaker = "د. طارق السويدان",
            description = "معجزة النار كوني برداً وسلاماً، الهجرة، إسكان هاجر وإسماعيل بوادٍ غير ذي زرع، ونبع زمزم",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-ابراهيم-عليه-السلام-2-قصص-الأنبياء-ح-12.mp3"
        ),
        ProphetStory(
            id = 12,
            episodeNumber = "12",
            title = "إبراهيم عليه السلام - الجزء الثالث",
            speaker = "د. طارق السويدان",
            description = "رؤيا الذبح وفداء إسماعيل بذبح عظيم، بناء الكعبة المشرفة، والدعاء بالبركة للأمة",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-ابراهيم-عليه-السلام-3-قصص-الأنبياء-ح-13.mp3"
        ),
        ProphetStory(
            id = 13,
            episodeNumber = "13",
            title = "لوط عليه السلام - الجزء الأول",
            speaker = "د. طارق السويدان",
            description = "نبي الله لوط عليه السلام ورسالته إلى أهل سدوم وقراهم، ومحاربة الفاحشة والفسوق",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-لوط-عليه-السلام-قصص-الأنبياء-ح-14.mp3"
        ),
        ProphetStory(
            id = 14,
            episodeNumber = "14",
            title = "لوط عليه السلام - الجزء الثاني",
            speaker = "د. طارق السويدان",
            description = "نزول الملائكة ضيوفاً على إبراهيم ثم لوط، وخسف قرى سدوم وحجارة من سجيل منضود",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-لوط-عليه-السلام-2-قصص-الأنبياء-ح-15.mp3"
        ),
        ProphetStory(
            id = 15,
            episodeNumber = "15",
            title = "يوسف عليه السلام - الجزء الأول",
            speaker = "د. طارق السويدان",
            description = "رؤيا الكواكب الأحد عشر والشمس والقمر، حسد الإخوة، وإلقاء يوسف في غيابة الجب",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-يوسف-عليه-السلام-قصص-الأنبياء-ح-16.mp3"
        ),
        ProphetStory(
            id = 16,
            episodeNumber = "16",
            title = "يوسف عليه السلام - الجزء الثاني",
            speaker = "د. طارق السويدان",
            description = "يوسف في بيت عزيز مصر، فتنة امرأة العزيز، قدّ القميص من دبر، ودخول السجن مظلوماً",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-يوسف-عليه-السلام-2-قصص-الأنبياء-د.-طارق-السويدان.mp3"
        ),
        ProphetStory(
            id = 17,
            episodeNumber = "17",
            title = "يوسف عليه السلام - الجزء الثالث",
            speaker = "د. طارق السويدان",
            description = "تعبير رؤيا الساقي والخباز، رؤيا الملك بالبقرات السبع، تبرئة يوسف وخروجه عزيزاً لمصر",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-يوسف-عليه-السلام-3-قصص-الأنبياء-د.-طارق-السويدان.mp3"
        ),
        ProphetStory(
            id = 18,
            episodeNumber = "18",
            title = "يوسف عليه السلام - الجزء الرابع",
            speaker = "د. طارق السويدان",
            description = "قدوم إخوة يوسف، تدبير استبقاء بنيامين، لقاء يعقوب بقميص يوسف، وتمام النعمة والتمكين",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-يوسف-عليه-السلام-4-قصص-الأنبياء-د.-طارق-السويدان.mp3"
        ),
        ProphetStory(
            id = 19,
            episodeNumber = "19",
            title = "أيوب عليه السلام",
            speaker = "د. طارق السويدان",
            description = "ضرب أروع الأمثلة في الصبر، ابتلاء المرض وفقد المال والأهل، ودعاء ربي أني مسني الضر",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-أيوب-عليه-السلام-قصص-الأنبياء-د.-طارق-السويدان-1.mp3"
        ),
        ProphetStory(
            id = 20,
            episodeNumber = "20",
            title = "يونس عليه السلام",
            speaker = "د. طارق السويدان",
            description = "رسالة ذي النون لأهل نينوى، الخروج وركوب السفينة، التقام الحوت، ودعاء لا إله إلا أنت سبحانك",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-أيوب-عليه-السلام-قصص-الأنبياء-د.-طارق-السويدان.mp3"
        ),
        ProphetStory(
            id = 21,
            episodeNumber = "21",
            title = "شعيب عليه السلام وأصحاب الأيكة",
            speaker = "د. طارق السويدان",
            description = "خطيب الأنبياء شعيب عليه السلام، دعوة أهل مدين لتوحيد الله وترك التطفيف في الكيل والميزان",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-شعيب-عليه-السلام-قصص-الأنبياء-د.-طارق-السويدان.mp3"
        ),
        ProphetStory(
            id = 22,
            episodeNumber = "22",
            title = "موسى عليه السلام - الجزء الأول",
            speaker = "د. طارق السويدان",
            description = "مولد كليم الله موسى في عام القتل، إلقاؤه في اليم، تربيته في قصر فرعون، وخروجه إلى مدين",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-موسى-عليه-السلام-قصص-الأنبياء-د.-طارق-السويدان.mp3"
        ),
        ProphetStory(
            id = 23,
            episodeNumber = "23",
            title = "موسى عليه السلام - الجزء الثاني",
            speaker = "د. طارق السويدان",
            description = "الزواج في مدين، كليم الله عند جبل الطور، الآيات التسع، والعودة لمواجهة طاغية مصر فرعون",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-موسى-عليه-السلام-2-قصص-الأنبياء-د.-طارق-السويدان.mp3"
        ),
        ProphetStory(
            id = 24,
            episodeNumber = "24",
            title = "موسى وهارون عليهما السلام - الجزء الثالث",
            speaker = "د. طارق السويدان",
            description = "يوم الزينة وسجدة السحرة لله رب العالمين، الآيات والابتلاءات على آل فرعون، والخروج الكبير",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-موسى-عليه-السلام-3-قصص-الأنبياء-د.-طارق-السويدان.mp3"
        ),
        ProphetStory(
            id = 25,
            episodeNumber = "25",
            title = "موسى وهارون عليهما السلام - الجزء الرابع",
            speaker = "د. طارق السويدان",
            description = "معجزة فلق البحر، غرق فرعون وجنوده ونجاة جسده آية، وعبور بني إسرائيل",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-موسى-عليه-السلام-4-قصص-الأنبياء-د.-طارق-السويدان.mp3"
        ),
        ProphetStory(
            id = 26,
            episodeNumber = "26",
            title = "موسى عليه السلام - الجزء الخامس والأخير",
            speaker = "د. طارق السويدان",
            description = "ميقات ربه، فتنة السامري والعجل، قصة البقرة، رحلة موسى مع الخضر، والتيه في سيناء",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-موسى-عليه-السلام-5-قصص-الأنبياء-د.-طارق-السويدان.mp3"
        ),
        ProphetStory(
            id = 27,
            episodeNumber = "27",
            title = "داود عليه السلام مع طالوت وجالوت",
            speaker = "د. طارق السويدان",
            description = "قتال جالوت وملك طالوت، شجاعة داود وقتله لجالوت، تسبيح الجبال والحديد، وزبور داود",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-طالوت-عليه-السلام-قصص-الأنبياء-د.-طارق-السويدان.mp3"
        ),
        ProphetStory(
            id = 28,
            episodeNumber = "28",
            title = "سليمان عليه السلام وملكة سبأ",
            speaker = "د. طارق السويدان",
            description = "ملك سليمان العظيم، تسخير الريح والجن، منطق الطير والنمل، الهدهد وإسلام بلقيس ملكة سبأ",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-سليمان-عليه-السلام-قصص-الأنبياء-د.-طارق-السويدان.mp3"
        ),
        ProphetStory(
            id = 29,
            episodeNumber = "29",
            title = "زكريا ويحيى وعيسى عليهم السلام",
            speaker = "د. طارق السويدان",
            description = "دعاء زكريا في المحراب، بشارة يحيى، معجزة ولادة المسيح عيسى بن مريم عليه السلام ورفعه",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/06/قصة-سيدنا-زكريا-عليه-السلام-قصص-الأنبياء-د.-طارق-السويدان.mp3"
        ),
        ProphetStory(
            id = 30,
            episodeNumber = "30",
            title = "صفات العرب في الجاهلية",
            speaker = "د. طارق السويدان",
            description = "أحوال شبه الجزيرة العربية قبل الإسلام، عادات وتقاليد العرب، ومقدمات البعثة النبوية",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/1-1.mp3"
        ),
        ProphetStory(
            id = 31,
            episodeNumber = "31",
            title = "غزو الأحباش لليمن وقصة أصحاب الفيل",
            speaker = "د. طارق السويدان",
            description = "حادثة الفيل وأبرهة الحبشي، حماية الله لبيته العتيق، وعام الفيل عام مولد خير البرية",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/2-1.mp3"
        ),
        ProphetStory(
            id = 32,
            episodeNumber = "32",
            title = "ولادة وزواج الرسول ﷺ",
            speaker = "د. طارق السويدان",
            description = "المولد النبوي الشريف، الرضاعة في بني سعد، كفالة جده وعمه، والزواج المبارك من خديجة رضي الله عنها",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/3-1.mp3"
        ),
        ProphetStory(
            id = 33,
            episodeNumber = "33",
            title = "تجديد بناء الكعبة ونزول الوحي",
            speaker = "د. طارق السويدان",
            description = "وضع الحجر الأسود وحكمة النبي، خلوة غار حراء، ونزول جبريل عليه السلام بأول آيات القرآن: اقرأ",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/4-1.mp3"
        ),
        ProphetStory(
            id = 34,
            episodeNumber = "34",
            title = "تصدي القرشيين لدعوة الرسول ﷺ",
            speaker = "د. طارق السويدان",
            description = "الجهر بالدعوة، تعذيب المستضعفين في مكة، وثبات النبي ﷺ والصحابة الكرام أمام طغيان قريش",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/5-1.mp3"
        ),
        ProphetStory(
            id = 35,
            episodeNumber = "35",
            title = "الهجرة إلى الحبشة وعام الحزن",
            speaker = "د. طارق السويدان",
            description = "الهجرة الأولى والثانية إلى أرض الحبشة، حصار الشِعب، ووفاة أبي طالب وأم المؤمنين خديجة رضي الله عنها",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/6-2.mp3"
        ),
        ProphetStory(
            id = 36,
            episodeNumber = "36",
            title = "إسلام النجاشي والإسراء والمعراج",
            speaker = "د. طارق السويدان",
            description = "موقف جعفر بن أبي طالب عند ملك الحبشة، رحلة الطائف، ومعجزة الإسراء والمعراج وفرض الصلوات الخمس",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/7-1.mp3"
        ),
        ProphetStory(
            id = 37,
            episodeNumber = "37",
            title = "بيعة العقبة الأولى والهجرة إلى المدينة",
            speaker = "د. طارق السويدان",
            description = "بيعتا العقبة مع الأنصار، التخطيط المحكم للهجرة النبوية، الغار، والوصول المبارك إلى طيبة الطيبة",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/8-1.mp3"
        ),
        ProphetStory(
            id = 38,
            episodeNumber = "38",
            title = "بناء المسجد النبوي والمؤاخاة",
            speaker = "د. طارق السويدان",
            description = "تأسيس الدولة الإسلامية في المدينة المنورة، بناء المسجد النبوي، والمؤاخاة العظيمة بين المهاجرين والأنصار",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/9.mp3"
        ),
        ProphetStory(
            id = 39,
            episodeNumber = "39",
            title = "ما قبل غزوة بدر",
            speaker = "د. طارق السويدان",
            description = "السرايا النبوية المبكرة، اعتراض عير قريش، وتأهب جيش المسلمين وجيش المشركين للملحمة الكبرى",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/10-8.mp3"
        ),
        ProphetStory(
            id = 40,
            episodeNumber = "40",
            title = "غزوة بدر الكبرى",
            speaker = "د. طارق السويدان",
            description = "يوم الفرقان يوم التقى الجمعان، تنزل الملائكة، نصر الله المؤزر للمؤمنين، ومقتل صناديد قريش",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/11-8.mp3"
        ),
        ProphetStory(
            id = 41,
            episodeNumber = "41",
            title = "إسلام عمير بن وهب وغزوة بني قينقاع",
            speaker = "د. طارق السويدان",
            description = "قصة إسلام عمير بن وهب بعد بدر، نقض يهود بني قينقاع للعهد وجلاؤهم عن المدينة المنورة",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/12-7.mp3"
        ),
        ProphetStory(
            id = 42,
            episodeNumber = "42",
            title = "غزوة أحد",
            speaker = "د. طارق السويدان",
            description = "خروج قريش للأخذ بالثأر، استبسال المسلمين، مخالفة الرماة للأمر، واستشهاد حمزة بن عبد المطلب وسيد الشهداء",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/13-7.mp3"
        ),
        ProphetStory(
            id = 43,
            episodeNumber = "43",
            title = "غزوة حمراء الأسد وبئر معونة",
            speaker = "د. طارق السويدان",
            description = "مطاردة المشركين في حمراء الأسد لرفع المعنويات، فاجعة الرجيع ومأساة بئر معونة واستشهاد حفظة القرآن",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/14-7.mp3"
        ),
        ProphetStory(
            id = 44,
            episodeNumber = "44",
            title = "غزوة بدر الآخرة وحفر الخندق وغزوة الأحزاب",
            speaker = "د. طارق السويدان",
            description = "تحزب القبائل لحصار المدينة، مشورة سلمان الفارسي بحفر الخندق، خيانة بني قريظة، والريح العاصفة",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/15-7.mp3"
        ),
        ProphetStory(
            id = 45,
            episodeNumber = "45",
            title = "تأديب القبائل المشاركة في الأحزاب",
            speaker = "د. طارق السويدان",
            description = "حكم سعد بن معاذ في بني قريظة، تأديب غطفان وقبائل نجد وإعادة بسط هيبة الدولة الإسلامية",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/16-7.mp3"
        ),
        ProphetStory(
            id = 46,
            episodeNumber = "46",
            title = "غزوة بني المصطلق وحادثة الإفك",
            speaker = "د. طارق السويدان",
            description = "غزوة بني المصطلق، كيد المنافقين بزعامة ابن سلول، حادثة الإفك، وبراءة عائشة رضي الله عنها من فوق سبع سماوات",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/17-7.mp3"
        ),
        ProphetStory(
            id = 47,
            episodeNumber = "47",
            title = "بيعة الرضوان وصلح الحديبية",
            speaker = "د. طارق السويدان",
            description = "الخروج للعمرة، صد قريش، بيعة الرضوان تحت الشجرة، صلح الحديبية والفتح المبين",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/18-7.mp3"
        ),
        ProphetStory(
            id = 48,
            episodeNumber = "48",
            title = "بداية فتح حصون خيبر",
            speaker = "د. طارق السويدان",
            description = "الزحف نحو خيبر معقل التآمر، إعطاء الراية لعلي بن أبي طالب، وفتح الحصون المنيعة واحداً تلو الآخر",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/19-7.mp3"
        ),
        ProphetStory(
            id = 49,
            episodeNumber = "49",
            title = "فتح خيبر وعمرة القضاء ودعوة هرقل",
            speaker = "د. طارق السويدان",
            description = "تمام فتح خيبر، قدوم جعفر بن أبي طالب والمهاجرين من الحبشة، أداء عمرة القضاء، وموقف عظيم الروم هرقل",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/20-7.mp3"
        ),
        ProphetStory(
            id = 50,
            episodeNumber = "50",
            title = "رسائل النبي ﷺ إلى الملوك والأمراء",
            speaker = "د. طارق السويدان",
            description = "عالمية الرسالة الإسلامية، رسائل النبي ﷺ إلى كسرى وهرقل والمقوقس والنجاشي وملوك العرب",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/21-7.mp3"
        ),
        ProphetStory(
            id = 51,
            episodeNumber = "51",
            title = "فتح مكة وغزوة حنين",
            speaker = "د. طارق السويدان",
            description = "نقض قريش للعهد، الزحف بجيش الفتح العظيم، دخول مكة فاتحاً متواضعاً وتطهير الكعبة، وغزوة حنين",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/22-7.mp3"
        ),
        ProphetStory(
            id = 52,
            episodeNumber = "52",
            title = "توزيع غنائم حنين وغزوة تبوك",
            speaker = "د. طارق السويدان",
            description = "موقف النبي العظيم مع الأنصار في حنين، غزوة العسرة (تبوك) في حر الصيف لملاقاة الروم، وفضح المنافقين",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/23-8.mp3"
        ),
        ProphetStory(
            id = 53,
            episodeNumber = "53",
            title = "عام الوفود وحجة الوداع ووفاة الرسول ﷺ",
            speaker = "د. طارق السويدان",
            description = "دخول الناس في دين الله أفواجاً، خطبة حجة الوداع الخالدة، واكتمال الدين واللحاق بالرفيق الأعلى",
            audioUrl = "https://suwaidan.com/wp-content/uploads/2021/08/24-8.mp3"
        )
    )

    /**
     * Returns the stories whose title or description contains the query as a substring, ignoring
     * case, or whose episodeNumber contains it. The speaker, audioUrl and id fields are never
     * examined, so a search by speaker name or by a word that appears only in a file address finds
     * nothing. The result keeps catalogue order. For example, "5" matches episodeNumber values 05,
     * 15, 25, 35, 45, 50, 51, 52 and 53, which gives nine stories in that order. The method has no
     * side effects and can be called repeatedly with the same input for the same answer.
     */
    fun searchStories(query: String): List<ProphetStory> {
        // A blank query covers both the empty string and a whitespace-only string such as "   ".
        // For either one, the method hands back the stories list object itself rather than a
        // filtered copy, so the caller gets the full catalogue without the filter pass. Placing
        // this check before the trim matters for that reason: trimming "   " would give "", and
        // since every string contains "", all fifty-three stories would match anyway. The only
        // difference is that the filter would allocate a new list.
        if (query.isBlank()) return stories
        // Trimming removes only leading and trailing whitespace, so " 12 " becomes "12" and
        // matches episode 12. Inner spaces are kept, which means a query with two words matches
        // only where those words appear next to each other, separated in the same way. Kotlin's
        // lowercase() uses an invariant locale. It leaves Arabic letters and digits unchanged, and
        // Latin letters are already handled by the ignoreCase comparisons below. The episodeNumber
        // comparison is case-sensitive, but it only ever sees digits in the current data, so case
        // makes no difference there.
        val q = query.trim().lowercase()
        // The filter builds a new list and tests each story with a short-circuiting OR, so the
        // description is checked only when the title fails, and episodeNumber only when both fail.
        // Matching is exact by character, with no folding of Arabic diacritics or hamza forms. A
        // query spelled "ابراهيم" with a plain alif therefore does not match titles spelled
        // "إبراهيم", while "يوسف" returns episodes 15 to 18 through their titles. For digit
        // queries, "05" matches only episode 05, because "50" lacks that sequence. "0" matches
        // episodes 01 to 09 plus 10, 20, 30, 40 and 50, which makes fourteen stories through
        // episodeNumber.
        return stories.filter { story ->
            story.title.contains(q, ignoreCase = true) ||
                    story.description.contains(q, ignoreCase = true) ||
                    story.episodeNumber.contains(q)
        }
    }
}
