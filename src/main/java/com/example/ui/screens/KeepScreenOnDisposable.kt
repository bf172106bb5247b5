/*
 * Compose effect cleanup that clears the window's keep-screen-on flag; a null activity or window
 * is skipped.
 */
package com.example.ui.screens

import androidx.compose.runtime.DisposableEffectResult

internal class KeepScreenOnDisposable(
    private val activity: android.app.Activity?
) : DisposableEffectResult {
    override fun dispose() {
        activity?.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
