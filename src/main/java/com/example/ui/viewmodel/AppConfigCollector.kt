/*
 * Handles each app config the observed flow delivers. If the hidden or force-visible category
 * lists differ from those ContentGateway holds, it passes the new lists to the gateway and the
 * repository. It then purges excluded content, clears in-memory categories on the main thread, and
 * may start a forced reload. The config is published to the view model afterwards, whether or not
 * the filters changed.
 */
package com.example.ui.viewmodel

import android.util.Log

import com.example.data.model.AppConfig
import com.example.data.network.ContentGateway

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class AppConfigCollector(private val viewModel: MainViewModel) : FlowCollector<AppConfig> {
    override suspend fun emit(value: AppConfig) {
        // Check if hidden/forced categories changed
        val newHidden = value.hiddenLiveCategories
        val newForce = value.forceVisibleCategories

        val currentHidden = ContentGateway.getDynamicHiddenCategories()
        val currentForce = ContentGateway.getDynamicForceVisibleCategories()

        val hasChanged = (newHidden != currentHidden || newForce != currentForce)
        // The emptiness check means a change between empty values never triggers the purge, cache
        // reset or reload.
        if (hasChanged && (newHidden.isNotEmpty() || newForce.isNotEmpty() || currentHidden.isNotEmpty() || currentForce.isNotEmpty())) {
            Log.i(viewModel.TAG, "Firebase dynamic filters updated: ${newHidden.size} hidden, ${newForce.size} force visible. Invalidating cache...")
            ContentGateway.updateDynamicFilters(newHidden, newForce)
            viewModel.mainServerRepository.saveDynamicCategoryFilters(newHidden, newForce)
            // Remove content excluded by the new filters from the database
            viewModel.mainServerRepository.purgeExcludedFromDb()
            // Invalidate memory categories immediately
            withContext(Dispatchers.Main) {
                viewModel._allCategories.value = emptyList()
                viewModel._cachedLiveCats = emptyList()
            }
            // Reload content with a forced refresh since the filter rules changed
            if (viewModel.mainServerRepository.isLoggedIn() && !viewModel.isLoadingContent) {
                viewModel.loadM3uContent(forceRefresh = true, showLoadingIndicator = true)
            }
        }

        // The config is written only when it differs from the stored value.
        if (viewModel._appConfig.value != value) {
            viewModel._appConfig.value = value
        }
    }
}
