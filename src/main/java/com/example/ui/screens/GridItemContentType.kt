package com.example.ui.screens

import com.example.data.model.SleepItemType

/**
 * Gives each index its item's content type, so cells of equal type can be reused.
 */
internal class GridItemContentType(
    private val contentType: (SleepItemType) -> Any,
    private val items: Array<SleepItemType>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = contentType(items[index])
}
