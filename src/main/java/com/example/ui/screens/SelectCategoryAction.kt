/*
 * Selects a live category on the view model, raising the flag that asks for the first channel to
 * be focused before the selection changes.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.model.LiveGroup
import com.example.ui.viewmodel.MainViewModel

class SelectCategoryAction(
    private val viewModel: MainViewModel,
    private val group: LiveGroup,
    private val shouldFocusFirstChannel: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShouldFocusFirstChannelOnCategoryChange(shouldFocusFirstChannel, true)
        viewModel.selectLiveCategory(group.id)
    }
}
