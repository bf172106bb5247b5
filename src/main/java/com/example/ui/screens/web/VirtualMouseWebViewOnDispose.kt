/*
 * Tears down a WebView as the result returned to a DisposableEffect: fullscreen video is closed
 * first, then loading stops and the view is destroyed.
 */
package com.example.ui.screens.web

import android.content.Context
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

/**
 * Cleanup على الخروج: يصفّر الـ WebView لإطلاق الذاكرة.
 */
class VirtualMouseWebViewOnDispose(
    private val webViewInstance: WebView,
    private val customVideoView: MutableState<View?>,
    private val focusRequester: FocusRequester,
    private val customVideoCallback: MutableState<WebChromeClient.CustomViewCallback?>,
    private val context: Context
) : DisposableEffectResult {
    override fun dispose() {
        // Fullscreen is left only while a custom video view is set, and before destroy, so the
        // WebView is still live when exitFullScreen runs.
        if (customVideoView.value != null) {
            exitFullScreen(webViewInstance, focusRequester, customVideoView, customVideoCallback, context)
        }
        // An exception from stopLoading or destroy is swallowed, so it does not escape dispose.
        try {
            webViewInstance.stopLoading()
            webViewInstance.destroy()
        } catch (_: Exception) {}
    }
}
