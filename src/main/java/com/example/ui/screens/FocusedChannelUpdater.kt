/*
 * Stores this channel's id as the focused one when it gains focus; losing focus leaves the stored
 * id as it was.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.model.LiveChannel

class FocusedChannelUpdater(
    private val channel: LiveChannel,
    private val focusedChannelId: MutableState<String?>
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        if (focused) {
            setFocusedChannelId(focusedChannelId, channel.id)
        }
    }
}
