package com.example.data.network

// ═══════════════════════════════════════════════════════════════
// Exception خاص بانتهاء الاشتراك
// ═══════════════════════════════════════════════════════════════

class SubscriptionExpiredException(
    val statusCode: Int,
    message: String = "انتهى الاشتراك، يرجى التجديد"
) : Exception(message)
