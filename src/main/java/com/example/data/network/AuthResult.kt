package com.example.data.network

// ═══════════════════════════════════════════════════════════════
// DTOs للاستجابة
// ═══════════════════════════════════════════════════════════════

data class AuthResult(
    val isSuccess: Boolean,
    val errorResId: Int? = null,
    val errorMessage: String? = null,
    val username: String? = null,
    val realUsername: String? = null,
    val realPassword: String? = null,
    val status: String? = null,
    val expDate: String? = null
)
