package com.example

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.example.util.AppSecurityManager
import com.example.util.CrashReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainApplication : Application(), ImageLoaderFactory {
    override fun onCreate() {
        super.onCreate()
        // Initialize crash reporter
        CrashReporter.init(this)

        // Execute app signature verification and security checks on background thread
        CoroutineScope(Dispatchers.IO).launch {
            // Failures are only logged; app startup never waits for or depends on these checks.
            try {
                // Verify app signature
                AppSecurityManager.verifyAppSignature(this@MainApplication)

                // Check device security
                AppSecurityManager.checkDeviceSecurity(this@MainApplication)
            } catch (e: Throwable) {
                android.util.Log.e("MainApplication", "Security check background notice: ${e.message}")
            }
        }
    }

    /**
     * The built loader is also kept in the companion so onTrimMemory and getImageLoader can reach
     * it.
     */
    override fun newImageLoader(): ImageLoader {
        appImageLoader = ImageLoader.Builder(this)
            .memoryCache {
                MemoryCache.Builder(this)
                    .maxSizePercent(0.15) // Cap at 15% of RAM
                    .build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(cacheDir.resolve("image_cache"))
                    .maxSizeBytes(60L * 1024L * 1024L) // 60MB cap on disk cache
                    .build()
            }
            .crossfade(true)
            .respectCacheHeaders(false)
            .build()
        return appImageLoader!!
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // If the app is backgrounded or memory is low, clear the memory cache
        if (level >= TRIM_MEMORY_BACKGROUND) {
            try {
                // Only the memory cache is cleared; the disk cache survives for reloads after
                // returning.
                appImageLoader?.memoryCache?.clear()
            } catch (e: Throwable) {
                // Ignore memory cache clearing errors
            }
        }
    }

    companion object {
        /**
         * Null until newImageLoader has run, so callers of getImageLoader must handle null.
         */
        private var appImageLoader: ImageLoader? = null

        fun getImageLoader(): ImageLoader? = appImageLoader
    }
}
