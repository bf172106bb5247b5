/*
 * Lists the zoom, scroll and keyboard actions of the web overlay.
 */
package com.example.ui.screens.web

internal enum class OverlayAction { ZOOM_IN, ZOOM_OUT, SCROLL_UP, SCROLL_DOWN, KEYBOARD }
