/*
 * Turns a favorite toggle into a pending request: if the selected group's id is "favoris" in any
 * case, the channel is marked for removal, and otherwise for addition, with no favorite changed
 * here.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.data.model.LiveChannel

class FavoriteToggleAction(
    private val channel: LiveChannel,
    private val selectedGroupId: State<String>,
    private val channelToRemoveFavorite: MutableState<LiveChannel?>,
    private val channelToAddFavorite: MutableState<LiveChannel?>
) : () -> Unit {
    override fun invoke() {
        if (getSelectedGroupId(selectedGroupId).equals("favoris", ignoreCase = true)) {
            setChannelToRemoveFavorite(channelToRemoveFavorite, channel)
        } else {
            setChannelToAddFavorite(channelToAddFavorite, channel)
        }
    }
}
