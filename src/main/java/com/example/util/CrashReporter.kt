/*
 * Installs a process-wide handler that saves each crash to a timestamped file and the log, then
 * delegates to the handler found at install time. A second init would capture the first reporter
 * as previous, writing each crash twice.
 */
package com.example.util

import android.app.Application
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes every uncaught exception, with its thread and stack trace, to a file under
 * files/crash_logs and to the log, then hands it on to the handler that was there before, so the
 * crash itself goes on as usual.
 */
object CrashReporter {
    private const val TAG = "CrashReporter"

    fun init(application: Application) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                // The name has one-second resolution, so two crashes in the same second share a
                // file and the later overwrites it.
                val time = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
                val dir = File(application.filesDir, "crash_logs").apply { mkdirs() }
                File(dir, "crash_$time.txt").writeText("Thread: ${thread.name}\n${Log.getStackTraceString(throwable)}")
                Log.e(TAG, "Uncaught exception in ${thread.name}", throwable)
            } catch (e: Throwable) {
                // Reporting must never replace the original crash
            }
            previous?.uncaughtException(thread, throwable)
        }
    }
}
