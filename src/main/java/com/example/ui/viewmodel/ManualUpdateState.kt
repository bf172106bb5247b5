/*
 * Manual update status: idle, in progress with a percent and step text, or failed with a message.
 */
package com.example.ui.viewmodel

sealed class ManualUpdateState {
    object Idle : ManualUpdateState()
    data class InProgress(val progress: Int, val stepMessage: String) : ManualUpdateState()
    data class Error(val error: String) : ManualUpdateState()
}
