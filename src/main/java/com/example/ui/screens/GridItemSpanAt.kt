package com.example.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Resolves the span of the grid item at the given index. */
class GridItemSpanAt(
    private val span: (scope: LazyGridItemSpanScope, data: Any?) -> GridItemSpan,
    private val items: List<Any>
): (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // The scope is passed through unchanged so the span lambda can read maxLineSpan. The index
        // must be within items.
        return span(scope, items[index])
    }
}
