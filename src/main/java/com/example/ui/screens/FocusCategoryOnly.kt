package com.example.ui.screens

import com.example.ui.viewmodel.MainViewModel

/** Remembers the given category as the last focused one on the home screen. */
class FocusCategoryOnly(
    private val viewModel: MainViewModel,
    private val item: TallCategoryData
) : () -> Unit {
    override fun invoke() {
        // Only records focus. Unlike FocusAndNavigateCategory, this never navigates.
        viewModel.setLastFocusedHomeCategory(item.title)
    }
}
