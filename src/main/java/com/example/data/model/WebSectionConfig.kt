package com.example.data.model

// ═══════════════════════════════════════════════════════════════
// Entity: روابط الأقسام الخارجية
// ═══════════════════════════════════════════════════════════════

data class WebSectionConfig(
    val id: String = "",
    val url: String = "",
    val title: String = ""
)
