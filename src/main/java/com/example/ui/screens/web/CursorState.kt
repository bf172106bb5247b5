/*
 * Lists the cursor looks the web screen can show.
 */
package com.example.ui.screens.web

enum class CursorState {
    DEFAULT,
    POINTER,
    TEXT,
    GRAB
}
