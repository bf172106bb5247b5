package com.example.ui.viewmodel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun formatExpiryDate(rawExpDate: String?): String {
    // Missing, "null" or "0" all mean no expiry.
    if (rawExpDate.isNullOrBlank() || rawExpDate == "null" || rawExpDate == "0") return "Illimité"
    val timestamp = rawExpDate.toLongOrNull()
    return if (timestamp != null && timestamp > 0) {
        val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE)
        // The value is in Unix seconds, so it is scaled to milliseconds.
        dateFormat.format(Date(timestamp * 1000))
    } else {
        // Non-numeric or negative values are shown unchanged.
        rawExpDate
    }
}
