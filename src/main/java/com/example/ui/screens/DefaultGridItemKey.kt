package com.example.ui.screens

/** Default grid item lambda: yields null for every item. */
object DefaultGridItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        // A null key makes the lazy grid key items by position.
        return null
    }
}
