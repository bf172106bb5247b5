/*
 * Wraps a selection callback and one item type as a no-argument click handler.
 */
package com.example.ui.screens

import com.example.data.model.SleepItemType

internal class SleepItemClickAction(
    private val onItemSelected: (SleepItemType) -> Unit,
    private val itemType: SleepItemType,
) : () -> Unit {
    override fun invoke() {
        onItemSelected(itemType)
    }
}
