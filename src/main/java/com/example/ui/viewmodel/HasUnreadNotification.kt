/*
 * Reports an unread notification when the trimmed image URL is non-empty and differs from the
 * trimmed last-seen value.
 */
package com.example.ui.viewmodel

import com.example.data.model.AppConfig

fun hasUnreadNotification(config: AppConfig, lastSeen: String): Boolean {
    val notifImage = config.notificationImageUrl.trim()
    return notifImage.isNotEmpty() &&
           notifImage != lastSeen.trim()
}
