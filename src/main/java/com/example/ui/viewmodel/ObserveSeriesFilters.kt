/*
 * Keeps _filteredSeries in step with the series data, the selected series category and the
 * debounced query, suspending until the coroutine is cancelled or the sources complete.
 */
package com.example.ui.viewmodel

import com.example.data.model.Series
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

suspend fun MainViewModel.observeSeriesFilters(
    seriesDataFlow: Flow<MainViewModel.SeriesDataBundle>,
    debouncedSeriesQuery: Flow<String>
) {
        // Any source emitting reruns filterSeriesInternal with the latest values from all three
        // sources.
        val seriesTabFiltersFlow: Flow<List<Series>> = combine(
            seriesDataFlow,
            _selectedSeriesCategoryId,
            debouncedSeriesQuery
        ) { data, catId, query ->
            filterSeriesInternal(data.series, data.categories, data.favorites, data.continueWatching, catId, query)
        }
        seriesTabFiltersFlow.collect { filtered -> _filteredSeries.value = filtered }
}
