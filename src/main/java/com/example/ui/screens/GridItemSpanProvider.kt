package com.example.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.example.data.model.SleepItemType

/**
 * Adapts a per-item span lambda to the index-based form the grid calls. Index must be valid for
 * items.
 */
internal class GridItemSpanProvider(
    private val span: (LazyGridItemSpanScope, SleepItemType) -> GridItemSpan,
    private val items: Array<SleepItemType>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
