/*
 * Saves a live channel as a favorite through the main server repository.
 */
package com.example.ui.viewmodel

import com.example.data.database.Favorite
import com.example.data.model.LiveChannel

suspend fun addLiveFavorite(channel: LiveChannel, viewModel: MainViewModel) {
    // The last argument falls back to the channel id when streamUrl is null.
    val fav = Favorite(
        channel.name,
        "live",
        channel.logoUrl,
        null,
        null,
        null,
        channel.streamUrl ?: channel.id
    )
    viewModel.mainServerRepository.saveFavorite(fav)
}
