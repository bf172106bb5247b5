/*
 * Authenticates before loading content, preferring typed credentials over saved ones. A blank user
 * skips authentication and goes straight to loadM3uContent. On success it saves the returned
 * credentials and expiry, then loads without raising the loading indicator. Exceptions are only
 * logged, leaving _savedUser as it was set before the call.
 */
package com.example.ui.viewmodel

import android.util.Log
import com.example.R
import com.example.data.network.AuthGateway

suspend fun MainViewModel.prefetchAuthentication(
    activeCodeOrUser: String,
    passwordInput: String,
    forceRefresh: Boolean
) {
    val user = if (activeCodeOrUser.isNotBlank()) activeCodeOrUser.trim() else _savedUser.value ?: (mainServerRepository.getSavedUsername() ?: "")
    val pass = if (passwordInput.isNotBlank()) passwordInput.trim() else (mainServerRepository.getSavedPassword() ?: AuthGateway.HARDCODED_PASSWORD)

    if (user.isBlank()) {
        loadM3uContent(forceRefresh, false)
        return
    }

    _savedUser.value = user

    try {
        val authResult = mainServerRepository.authenticateGateway(user, pass)
        if (authResult.isSuccess) {
            val finalUser = authResult.realUsername ?: user
            val finalPass = authResult.realPassword ?: pass
            mainServerRepository.saveUserSession(finalUser, finalPass, authResult.expDate)
            _savedUser.value = finalUser
            _savedExpDate.value = authResult.expDate
            loadM3uContent(forceRefresh, false)
        } else {
            // Unlike the startup recheck, any refusal logs out here, with the expired error when
            // the gateway gives no id.
            forceLogoutDueToExpiration(authResult.errorResId ?: R.string.error_expired)
        }
    } catch (e: Exception) {
        Log.w(TAG, "Background pre-fetch authentication error: ${e.message}")
    }
}
