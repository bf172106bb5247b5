/*
 * Clears the stored user session through the main server repository.
 */
package com.example.ui.viewmodel

suspend fun clearExpiredSession(viewModel: MainViewModel) {
    viewModel.mainServerRepository.clearUserSession()
}
