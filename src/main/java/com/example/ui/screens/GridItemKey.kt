package com.example.ui.screens

/**
 * Index must lie within items, or the array access throws.
 */
internal class GridItemKey(
    private val key: (Any) -> Any,
    private val items: Array<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any {
        val type = items[index]
        return key(type)
    }
}
