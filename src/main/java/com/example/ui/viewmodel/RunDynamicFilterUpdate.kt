/*
 * Delegates directly to applyDynamicFilterUpdate and adds no behaviour of its own.
 */
package com.example.ui.viewmodel

fun MainViewModel.runDynamicFilterUpdate() {
        applyDynamicFilterUpdate()
}
