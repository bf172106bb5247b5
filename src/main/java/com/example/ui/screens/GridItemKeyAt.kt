package com.example.ui.screens

/** Resolves the key of the grid item at the given index. */
class GridItemKeyAt(
    private val key:(data: Any?) -> Any,
    private val items: List<Any>
): (Int) -> Any {
    override fun invoke(index: Int): Any {
        // The index must be within items, or the list access throws.
        return key(items[index])
    }
}
