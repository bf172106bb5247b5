package com.example.ui.screens

import com.example.ui.viewmodel.MainViewModel

/** Remembers the given category as the last focused one, then navigates to its target. */
class FocusAndNavigateRowCategory(
    private val viewModel: MainViewModel,
    private val item: TallCategoryData,
    private val onNavigate: ((String) -> Unit)?
) : () -> Unit {
    override fun invoke() {
        // Focus is stored before navigating, so the category id is saved before the target opens.
        viewModel.setLastFocusedHomeCategory(item.title)
        handleCategoryNavigation(item.navTarget, onNavigate, viewModel)
    }
}
