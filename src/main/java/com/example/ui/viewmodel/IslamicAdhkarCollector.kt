/*
 * Writes each emitted Islamic adhkar config straight into the view model's state, without
 * comparing it to the current value.
 */
package com.example.ui.viewmodel

import com.example.data.model.IslamicAdhkarConfig

import kotlinx.coroutines.flow.FlowCollector

internal class IslamicAdhkarCollector(private val viewModel: MainViewModel) : FlowCollector<IslamicAdhkarConfig> {
    override suspend fun emit(value: IslamicAdhkarConfig) {
        viewModel._islamicAdhkarConfig.value = value
    }
}
