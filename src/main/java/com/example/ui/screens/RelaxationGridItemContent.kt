/*
 * Renders one cell of a lazy grid: the item at the given index is shown as a BlackAndGoldSleepCard
 * with the current language, and clicks report that item through onItemSelected.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.example.data.model.SleepItemType
import com.example.ui.viewmodel.MainViewModel

internal class RelaxationGridItemContent(
    private val items: Array<SleepItemType>,
    private val allItems: Array<SleepItemType>,
    private val viewModel: MainViewModel,
    private val firstItemFocusRequester: FocusRequester,
    private val onItemSelected: (SleepItemType) -> Unit,
    private val currentLang: State<String>,
) {
    @Composable
    fun LazyGridItemScope.Item(index: Int) {
        val type = items[index]
        val itemModifier =
            if (type == allItems.first()) {
                Modifier.focusRequester(firstItemFocusRequester)
            } else {
                Modifier
            }
        // Remembered per callback and type, so recompositions reuse the same click object.
        val onClick = remember(onItemSelected, type) { SleepItemClickAction(onItemSelected, type) }

        BlackAndGoldSleepCard(
            itemType = type,
            viewModel = viewModel,
            currentLang = currentLang.value,
            modifier = itemModifier,
            onClick = onClick,
        )
    }
}
