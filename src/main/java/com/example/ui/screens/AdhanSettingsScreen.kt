/*
 * Builds the Adhan settings screen from AdhanPreferences, which seeds every field once when the
 * screen is first composed; after that, edits live only in remembered Compose state until Save.
 * The mode and the region key a LaunchedEffect that fills the shown times from
 * PrayerTimesCalculator in auto mode. In manual mode each time becomes an editable field that
 * keeps an HH:MM shape. Save writes the config, then the merged times, and only then calls
 * AdhanScheduler.scheduleAlarms. Every edit clears isSaved, so the confirmation shows only while
 * nothing has changed since the last save.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.R
import com.example.data.adhan.AdhanConfig
import com.example.data.adhan.AdhanPreferences
import com.example.data.adhan.AdhanScheduler
import com.example.data.adhan.LocationData
import com.example.data.adhan.PrayerTimesCalculator
import com.example.data.adhan.PrayerType
import com.example.ui.common.GoldBorder
import com.example.ui.common.GoldPrimary
import com.example.ui.common.Locales
import com.example.ui.common.tvClickable
import com.example.ui.viewmodel.MainViewModel

/**
 * Adhan settings: on/off, auto or manual times, country and region, the five prayer times. Auto
 * mode fetches the times for the chosen region; Save stores everything and re-schedules the
 * alarms.
 */
@Composable
fun AdhanSettingsScreen(
    viewModel: MainViewModel,
    onReturnHome: () -> Unit
) {
    val context = LocalContext.current
    // Remembered, so one AdhanPreferences serves this screen for as long as it stays in
    // composition, built from the composition's context.
    val prefs = remember { AdhanPreferences(context) }
    val appConfig by viewModel.appConfig.collectAsState()
    val lang by viewModel.language.collectAsState()
    // Any language other than "ar" gets the English labels throughout the screen.
    val isAr = lang == "ar"

    // These states are remembered without keys, so they read the preferences only on first
    // composition; stored values changed elsewhere show up only when the screen is composed anew.
    var isEnabled by remember { mutableStateOf(prefs.isAdhanEnabled()) }
    var isAutoMode by remember { mutableStateOf(prefs.isAutoMode()) }
    var country by remember { mutableStateOf(LocationData.getCountry(prefs.getCountry())) }
    // The region is looked up from the stored country and city, so it starts as the one saved
    // together with the country above.
    var region by remember { mutableStateOf(LocationData.findRegion(prefs.getCountry(), prefs.getCity())) }
    // A snapshot state map, so writing one prayer's entry recomposes whatever reads it; it starts
    // with each PrayerType's stored time.
    val times = remember { mutableStateMapOf<PrayerType, String>().apply { PrayerType.entries.forEach { put(it, prefs.getPrayerTime(it)) } } }
    // Drives the small spinner beside the prayer-times title.
    var isFetching by remember { mutableStateOf(false) }
    var isSaved by remember { mutableStateOf(false) }

    // Auto mode asks for the chosen region's times again whenever the region or the mode changes.
    LaunchedEffect(isAutoMode, region) {
        // Manual mode leaves the map untouched, so switching from auto to manual keeps the last
        // fetched times as the editable starting values.
        if (isAutoMode) {
            isFetching = true
            // putAll merges: every fetched entry overwrites its prayer, and a PrayerType missing
            // from the result keeps its previous value.
            times.putAll(PrayerTimesCalculator.fetchPrayerTimes(country.nameEn, region.displayName))
            isFetching = false
        }
    }

    // The save lambda reads the state values when it is called, so it stores the current edits. In
    // `stored + filtered`, the right-hand map wins on duplicate keys. A typed 05:30 therefore
    // replaces its stored time, while 05:3 or an empty field fails the \d{2}:\d{2} test and drops
    // out. Fetched times in auto mode pass the same filter, so they are stored too.
    val save = {
        // saveConfig writes AdhanConfig's default times: the stored ones are read first and put back,
        // and only valid typed times replace them (a half-typed one leaves its stored value).
        val stored = PrayerType.entries.associateWith { prefs.getPrayerTime(it) }
        prefs.saveConfig(AdhanConfig(isEnabled = isEnabled, isAutoMode = isAutoMode, country = country.nameAr, city = region.displayName))
        prefs.saveAllPrayerTimes(stored + times.filterValues { it.matches(Regex("\\d{2}:\\d{2}")) })
        AdhanScheduler.scheduleAlarms(context)
        isSaved = true
    }

    // Children draw in order: the background image, a dark scrim over it, then the scrolling
    // settings column on top.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // A blank adhanBackgroundUrl falls back to the bundled drawable; Coil accepts either a URL
        // string or a resource id as its model.
        AsyncImage(
            model = appConfig.adhanBackgroundUrl.ifBlank { R.drawable.bg_home },
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // A 72% black layer dims whatever image loaded beneath the white text.
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.72f)))

        // Vertical scrolling lets the whole settings column be reached when it is taller than the
        // screen.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 36.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                // With empty text, AdhanChip draws no Text, so this chip shows only the arrow;
                // selected = false keeps it in the dark style.
                AdhanChip(text = "", selected = false, onClick = onReturnHome) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White, modifier = Modifier.size(20.dp))
                }
                Text(
                    text = if (isAr) "إعدادات الأذان" else "Adhan Settings",
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // The whole chip does the toggling. The Switch gets onCheckedChange = null, so it
                // only mirrors isEnabled and takes no input of its own.
                AdhanChip(text = if (isAr) "تفعيل الأذان" else "Adhan enabled", selected = isEnabled, onClick = { isEnabled = !isEnabled; isSaved = false }) {
                    Switch(
                        checked = isEnabled,
                        onCheckedChange = null,
                        colors = SwitchDefaults.colors(checkedThumbColor = Color.Black, checkedTrackColor = GoldPrimary)
                    )
                }
                // These two chips act as a radio pair over one Boolean. Choosing auto also
                // restarts the fetch effect above, and pressing an already chosen chip still
                // clears isSaved.
                AdhanChip(text = if (isAr) "تلقائي" else "Automatic", selected = isAutoMode, onClick = { isAutoMode = true; isSaved = false })
                AdhanChip(text = if (isAr) "يدوي" else "Manual", selected = !isAutoMode, onClick = { isAutoMode = false; isSaved = false })
            }

            SectionTitle(if (isAr) "الدولة" else "Country")
            LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Keyed by id, so each chip keeps its identity as the list scrolls. Picking a
                // country resets the region to that country's first region, so the region always
                // belongs to the chosen country. In auto mode that region change also triggers a
                // new fetch.
                items(LocationData.COUNTRIES, key = { it.id }) { item ->
                    AdhanChip(text = "${item.flag} ${if (isAr) item.nameAr else item.nameEn}", selected = item == country, onClick = {
                        country = item
                        region = LocationData.getRegionsForCountry(item.nameEn).first()
                        isSaved = false
                    })
                }
            }

            SectionTitle(if (isAr) "المنطقة" else "Region")
            // Recomputed on each recomposition from the chosen country's English name, the same
            // lookup the country chips use.
            val regions = LocationData.getRegionsForCountry(country.nameEn)
            val regionListState = rememberLazyListState()
            // The chosen region is brought into view when the screen opens or the country changes.
            LaunchedEffect(country) { regionListState.scrollToItem(regions.indexOf(region).coerceAtLeast(0)) }
            LazyRow(state = regionListState, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Keyed by displayName, so region names must be unique within a country; LazyRow
                // rejects duplicate keys.
                items(regions, key = { it.displayName }) { item ->
                    AdhanChip(text = item.displayName, selected = item == region, onClick = { region = item; isSaved = false })
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                SectionTitle(if (isAr) "مواقيت الصلاة" else "Prayer times")
                if (isFetching) CircularProgressIndicator(modifier = Modifier.size(18.dp), color = GoldPrimary, strokeWidth = 2.dp)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // One fixed-width card per PrayerType, in the enum's declaration order.
                PrayerType.entries.forEach { type ->
                    Column(
                        modifier = Modifier
                            .width(150.dp)
                            .background(Color(0xFF0F0F16).copy(alpha = 0.88f), RoundedCornerShape(14.dp))
                            .border(1.dp, GoldBorder.copy(alpha = 0.45f), RoundedCornerShape(14.dp))
                            .padding(vertical = 12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(text = if (isAr) type.arabicName else type.englishName, color = GoldPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        val timeStyle = TextStyle(color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
                        // Auto mode shows read-only text and manual mode an editable field;
                        // orEmpty covers a prayer with no entry in the map.
                        if (isAutoMode) {
                            Text(text = times[type].orEmpty(), style = timeStyle)
                        } else {
                            // Examples of the reshaping: typing 0530 gives 05:30. A fifth digit on
                            // 05:30 gives digits 05301, which take(4) cuts to 0530, so the field
                            // stays 05:30. Deleting a character from 05:30 gives 053, shown as
                            // 05:3. Two digits or fewer stay as they are, with no colon.
                            BasicTextField(
                                value = times[type].orEmpty(),
                                onValueChange = { typed ->
                                    // Digits only, with the colon put back after the hour.
                                    val digits = typed.filter { it.isDigit() }.take(4)
                                    times[type] = if (digits.length > 2) digits.take(2) + ":" + digits.drop(2) else digits
                                    isSaved = false
                                },
                                textStyle = timeStyle,
                                singleLine = true,
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).border(1.dp, GoldBorder, RoundedCornerShape(8.dp))
                            )
                        }
                    }
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                // The Save chip always uses the selected (gold) style; its label comes from
                // Locales for the current language.
                AdhanChip(text = Locales.string("save", lang), selected = true, onClick = save)
                // Shown from a successful save until the next edit sets isSaved back to false.
                if (isSaved) {
                    Text(text = if (isAr) "تم حفظ الإعدادات" else "Settings saved", color = GoldPrimary, fontSize = 15.sp)
                }
            }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text = text, color = Color(0xFFB0BEC5), fontSize = 14.sp, fontWeight = FontWeight.Bold)
}

/**
 * A focusable pill: gold when selected, a gold border while focused.
 */
@Composable
private fun AdhanChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    leading: @Composable () -> Unit = {}
) {
    // collectIsFocusedAsState sees focus only from interactions emitted into this same source,
    // which is why it is handed to tvClickable.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // An Int argument is a percentage, so 50 rounds each end into a full semicircle, giving the
    // pill shape.
    val shape = RoundedCornerShape(50)
    // Background, border and the click modifier come before padding, so they all cover the full
    // chip, padding included.
    Row(
        modifier = Modifier
            .background(if (selected) GoldPrimary.copy(alpha = 0.85f) else Color(0xFF0F0F16).copy(alpha = 0.88f), shape)
            .border(BorderStroke(if (isFocused) 2.5.dp else 1.dp, if (isFocused) Color.White else GoldBorder.copy(alpha = 0.5f)), shape)
            .tvClickable(interactionSource = interactionSource, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        leading()
        // Icon-only chips such as Back pass an empty string, and skipping the Text spares them a
        // blank slot and its spacing.
        if (text.isNotEmpty()) {
            Text(text = text, color = if (selected) Color.Black else Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}
