package com.example.ui.screens

import com.example.ui.viewmodel.MainViewModel

/** Remembers the given category as the last focused one on the home screen. */
class FocusRowCategoryOnly(
    private val viewModel: MainViewModel,
    private val item: TallCategoryData
) : () -> Unit {
    override fun invoke() {
        // Only records focus. Unlike FocusAndNavigateRowCategory, this never navigates.
        viewModel.setLastFocusedHomeCategory(item.title)
    }
}
