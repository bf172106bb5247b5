/*
 * Clears the stored user session through the view model's repository on logout.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.clearLogoutSession(viewModel: MainViewModel) {
    viewModel.mainServerRepository.clearUserSession()
}
