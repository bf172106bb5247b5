/*
 * Logs uncaught coroutine exceptions, with message and stack trace, under the owning
 * MainViewModel's TAG.
 */
package com.example.ui.viewmodel

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Keyed as CoroutineExceptionHandler, so coroutines launched with it in their context route
 * uncaught failures here.
 */
class ViewModelExceptionHandler(
    private val viewModel: MainViewModel
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e(viewModel.TAG, "Handled unhandled coroutine exception in ViewModel: ${exception.message}", exception)
    }
}
