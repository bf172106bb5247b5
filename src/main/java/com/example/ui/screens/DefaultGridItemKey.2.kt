package com.example.ui.screens

/**
 * Returns null for every item, so the grid keys items by position.
 */
internal object DefaultGridItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
