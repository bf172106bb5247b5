/*
 * Rebuilds the live groups whenever a new favorites list is emitted.
 */
package com.example.ui.viewmodel

import com.example.data.database.Favorite
import kotlinx.coroutines.flow.FlowCollector

internal class FavoritesCollector(private val viewModel: MainViewModel) : FlowCollector<List<Favorite>> {
    override suspend fun emit(value: List<Favorite>) {
        viewModel.rebuildLiveGroups()
        // Live channels need refiltering only while the favorites category is selected.
        if (viewModel._selectedLiveCategoryId.value == "favoris") {
            viewModel.updateFilteredLiveChannelsInternal()
        }
    }
}
