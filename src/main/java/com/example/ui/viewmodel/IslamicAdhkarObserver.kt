package com.example.ui.viewmodel

import android.app.Application
import android.util.Log
import com.example.data.repository.FirebaseRepository
import kotlinx.coroutines.flow.distinctUntilChanged

suspend fun observeIslamicAdhkar(application: Application, model: MainViewModel) {
    try {
        // Consecutive equal configs are skipped, so state updates only on real changes.
        FirebaseRepository.observeIslamicAdhkar(application)
            .distinctUntilChanged()
            .collect(IslamicAdhkarCollector(model))
    } catch (e: Throwable) {
        // Any throwable, cancellation included, ends collection with a warning and is not
        // rethrown.
        Log.w(model.TAG, "observeIslamicAdhkar flow notice: ${e.message}")
    }
}
