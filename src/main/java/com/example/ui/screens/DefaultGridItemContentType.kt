/*
 * One shared function object that returns null as the content type for any grid item.
 */
package com.example.ui.screens

/** Default grid item lambda: yields null for every item (the grid's default content type). */
object DefaultGridItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        // A null content type puts every item in one reuse group.
        return null
    }
}
