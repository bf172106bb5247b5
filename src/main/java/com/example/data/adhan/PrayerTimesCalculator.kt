/*
 * Produces today's five prayer times as HH:mm strings for a named country and region.
 * fetchPrayerTimes resolves both through LocationData and asks the Aladhan timings endpoint on an
 * IO thread, using the country's method. It returns that answer when it holds all five prayers.
 * Otherwise it computes the times locally from the region's coordinates, the current date and the
 * device time zone, using solar declination, equation of time and hour angles. cleanTime
 * normalises remote strings and formatDecimalHours formats local decimal hours, so both paths give
 * the same format.
 */
package com.example.data.adhan

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object PrayerTimesCalculator {

    // Fetches prayer times live from aladhan.com (custom calculation method per country)
    suspend fun fetchPrayerTimes(countryName: String, regionName: String): Map<PrayerType, String> {
        val country = LocationData.getCountry(countryName)
        val region = LocationData.findRegion(countryName, regionName)

        // 1. Try to fetch live prayer timings from the Aladhan API
        val apiResult = fetchFromAladhanApi(
            cityEn = region.nameEn,
            countryEn = country.nameEn,
            method = country.defaultMethod
        )

        // A non-null result from fetchFromAladhanApi always has five keys, so this check only
        // rejects null in practice; anything else falls through to the local calculation.
        if (apiResult != null && apiResult.size == 5) {
            return apiResult
        }

        // 2. Fallback: A manual, scientific prayer time calculator if offline or API error occurs.
        // Calculates prayer times locally using solar declination and equation of time.
        val lat = region.latitude
        val lng = region.longitude
        // Calendar.getInstance uses the device's default time zone and current instant, so local
        // times follow the device clock rather than region.timeZone.
        val today = Calendar.getInstance()
        return calculateLocalPrayerTimes(lat, lng, today)
    }

    private suspend fun fetchFromAladhanApi(cityEn: String, countryEn: String, method: Int): Map<PrayerType, String>? = withContext(Dispatchers.IO) {
        val cleanCity = cityEn.replace(" ", "%20")
        val cleanCountry = countryEn.replace(" ", "%20")
        
        // URL configurations tried in order until one succeeds
        val urlsToTry = listOf(
            "https://api.aladhan.com/v1/timingsByCity?city=$cleanCity&country=$cleanCountry&method=$method",
            "http://api.aladhan.com/v1/timingsByCity?city=$cleanCity&country=$cleanCountry&method=$method",
            "https://api.aladhan.com/v1/timingsByCity?city=$cleanCity&country=$cleanCountry",
            "http://api.aladhan.com/v1/timingsByCity?city=$cleanCity&country=$cleanCountry"
        )

        // The order is https with method, then http with method, then both schemes without method
        // so the server picks its default. The first 200 response that parses is returned.
        for (urlString in urlsToTry) {
            try {
                val url = URL(urlString)
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 7000
                connection.readTimeout = 7000
                connection.setRequestProperty("Accept", "application/json")
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android TV; DrakCinema)")
                
                val responseCode = connection.responseCode
                // A non-200 status moves on to the next URL without logging; only thrown
                // exceptions are logged.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val responseStr = connection.inputStream.bufferedReader().use { it.readText() }
                    
                    val json = JSONObject(responseStr)
                    // getJSONObject throws if data or timings is missing, and the catch treats
                    // that as a failed attempt.
                    val data = json.getJSONObject("data")
                    val timings = data.getJSONObject("timings")
                    
                    // A missing individual timing falls back to the same value as
                    // PrayerType.defaultTime instead of failing the attempt.
                    val fajr = cleanTime(timings.optString("Fajr", "05:15"))
                    val dhuhr = cleanTime(timings.optString("Dhuhr", "12:50"))
                    val asr = cleanTime(timings.optString("Asr", "16:25"))
                    val maghrib = cleanTime(timings.optString("Maghrib", "19:40"))
                    val isha = cleanTime(timings.optString("Isha", "21:05"))
                    
                    Log.i("PrayerTimesCalculator", "Aladhan API Success for $cityEn, $countryEn (method=$method) -> Fajr:$fajr, Dhuhr:$dhuhr, Asr:$asr, Maghrib:$maghrib, Isha:$isha")
                    
                    return@withContext mapOf(
                        PrayerType.FAJR to fajr,
                        PrayerType.DHUHR to dhuhr,
                        PrayerType.ASR to asr,
                        PrayerType.MAGHRIB to maghrib,
                        PrayerType.ISHA to isha
                    )
                }
            } catch (e: Exception) {
                Log.w("PrayerTimesCalculator", "Attempt failed for $urlString: ${e.message}")
                // Continue to the next URL configuration
            }
        }
        
        // Reached only when all four URLs failed, which makes fetchPrayerTimes use the local
        // calculation.
        return@withContext null
    }

    private fun calculateLocalPrayerTimes(lat: Double, lng: Double, cal: Calendar): Map<PrayerType, String> {
        // Sun parameters for the day of the year
        val dayOfYear = cal.get(Calendar.DAY_OF_YEAR)
        // Day 81 is the reference point: there b is 0, so equationOfTime is -7.53 minutes and
        // declination is 0 degrees.
        val b = 2.0 * Math.PI * (dayOfYear - 81) / 364.0
        val equationOfTime = 9.87 * Math.sin(2.0 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b)
        val declination = 23.45 * Math.sin(Math.toRadians(360.0 * (dayOfYear - 81) / 365.0))
        
        val latRad = Math.toRadians(lat)
        val decRad = Math.toRadians(declination)
        
        // Timezone offset in hours on that day, summer time included
        val tz = cal.timeZone.getOffset(cal.timeInMillis) / 3600000.0
        
        // Local solar noon in hours
        val noon = 12.0 + tz - (lng / 15.0) - (equationOfTime / 60.0)
        
        // Solar altitudes for prayers (degrees below horizon)
        val fajrAngle = 18.0
        val ishaAngle = 17.0
        
        // Asr shadow factor (Standard Shafi'i=1, Hanafi=2)
        val shadowLen = 1.0
        // Asr is when a shadow equals its noon length plus shadowLen times the object. With
        // latitude equal to declination, atan(0 + 1) gives 45 degrees from zenith, so the sun's
        // altitude is 45 degrees.
        val asrAngleRad = Math.atan(Math.tan(Math.abs(latRad - decRad)) + shadowLen)
        val sunAltitudeForAsr = Math.toDegrees(Math.PI / 2.0 - asrAngleRad)
        // hourAngle treats a positive angle as depression below the horizon, so the Asr altitude
        // is negated to mean above it.
        val asrAngle = -sunAltitudeForAsr
        
        val dhuhrTime = noon
        val fajrTime = noon - hourAngle(latRad, decRad, fajrAngle)
        // At latitude and declination 0 this gives about 6.06 hours, so with noon at 12.0 Maghrib
        // formats as 18:03.
        val maghribTime = noon + hourAngle(latRad, decRad, 0.833)
        val asrTime = noon + hourAngle(latRad, decRad, asrAngle)
        val ishaTime = noon + hourAngle(latRad, decRad, ishaAngle)

        return mapOf(
            PrayerType.FAJR to formatDecimalHours(fajrTime),
            PrayerType.DHUHR to formatDecimalHours(dhuhrTime),
            PrayerType.ASR to formatDecimalHours(asrTime),
            PrayerType.MAGHRIB to formatDecimalHours(maghribTime),
            PrayerType.ISHA to formatDecimalHours(ishaTime)
        )
    }

    private fun hourAngle(latRad: Double, decRad: Double, angle: Double): Double {
        val cosH = (-Math.sin(Math.toRadians(angle)) - Math.sin(latRad) * Math.sin(decRad)) / (Math.cos(latRad) * Math.cos(decRad))
        // At high latitudes the sun may never reach the angle, which makes |cosH| exceed 1.
        // Clamping then gives 0 or 12 hours instead of NaN.
        val clampedH = cosH.coerceIn(-1.0, 1.0)
        // Degrees become hours at 15 degrees per hour, for example 90 degrees becomes 6.0.
        return Math.toDegrees(Math.acos(clampedH)) / 15.0
    }

    private fun formatDecimalHours(hours: Double): String {
        var h = hours
        // Wraps into [0, 24), so -1.25 becomes 22.75, which formats as 22:45.
        while (h < 0) h += 24.0
        while (h >= 24) h -= 24.0
        val hInt = h.toInt()
        // Minutes are truncated rather than rounded, so 12.999 gives 12:59.
        val mInt = ((h - hInt) * 60.0).toInt()
        return String.format(Locale.US, "%02d:%02d", hInt, mInt)
    }

    private fun cleanTime(raw: String): String {
        // Drops suffixes such as " (+03)" and pads hours and minutes to two digits
        val timePart = raw.split(" ")[0]
        val parts = timePart.split(":")
        if (parts.size >= 2) {
            val h = parts[0].padStart(2, '0')
            val m = parts[1].padStart(2, '0')
            return "$h:$m"
        }
        // Input without a colon is returned unchanged.
        return raw
    }
}
