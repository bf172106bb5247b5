package com.example.ui.screens

/** Resolves the content type of the grid item at the given index. */
class GridItemContentTypeAt(
    private val contentType:(data: Any?) -> Any?,
    private val items: List<Any>
): (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Items with equal content types let the grid reuse compositions between them.
        return contentType(items[index])
    }
}
