/*
 * Passes each string from the upstream flow through formatExpiryDate and emits the results one for
 * one, in upstream order.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ExpiryDateFlow(
    private val upstream: Flow<String>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect { rawDate ->
            collector.emit(formatExpiryDate(rawDate))
        }
    }
}
