/*
 * Gathers signing and device facts for the app and builds encrypted preferences. The signature and
 * device checks log what they find and return it, leaving any reaction to the caller. The
 * preferences factory builds a keystore master key on every call, so calls share no state.
 */
package com.example.util

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Debug
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.File
import java.security.MessageDigest

/**
 * Checks that report what they find in the log and return it; none of them stops the app.
 */
object AppSecurityManager {
    private const val TAG = "AppSecurityManager"

    /**
     * Reads the certificates the installed package is signed with and logs their SHA-256
     * fingerprints. Returns false when the package carries no signature.
     */
    @Suppress("DEPRECATION")
    fun verifyAppSignature(context: Context): Boolean {
        val pm = context.packageManager
        // signingInfo exists from API 28 (P); before it GET_SIGNATURES is the only path. A null
        // signingInfo or signer array becomes an empty list through orEmpty below.
        val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo?.apkContentsSigners
        } else {
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        }
        // A fresh digest per certificate, hex bytes joined by colons: bytes 0x0A, 0xFF give
        // "0A:FF".
        val fingerprints = signatures.orEmpty().map { signature ->
            MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()).joinToString(":") { "%02X".format(it) }
        }
        if (fingerprints.isEmpty()) Log.w(TAG, "App package carries no signature")
        else Log.i(TAG, "App signed with SHA-256 ${fingerprints.joinToString()}")
        // The result depends only on whether a signer exists; the fingerprints themselves reach
        // only the log.
        return fingerprints.isNotEmpty()
    }

    /**
     * Looks for signs of a weakened device (su binaries, test-keys build, debuggable app, attached
     * debugger) and returns the ones found; an empty list means none.
     */
    fun checkDeviceSecurity(context: Context): List<String> {
        val findings = mutableListOf<String>()
        val suPaths = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk")
        // Each existing path adds its own finding, so two su binaries give two entries.
        suPaths.filter { File(it).exists() }.forEach { findings.add("root: $it") }
        // Build.TAGS may be null; comparing with true treats that as no finding.
        if (Build.TAGS?.contains("test-keys") == true) findings.add("build signed with test-keys")
        if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) findings.add("app is debuggable")
        if (Debug.isDebuggerConnected()) findings.add("debugger attached")
        if (findings.isEmpty()) Log.i(TAG, "Device security check passed")
        else Log.w(TAG, "Device security notices: ${findings.joinToString()}")
        // Order: su paths in list order, then test-keys, debuggable, debugger.
        return findings
    }

    /**
     * Preferences encrypted with AES-256 (keys SIV, values GCM) under a master key kept in the
     * Android keystore. Throws where the keystore is not available; callers fall back then.
     */
    fun getEncryptedPreferences(context: Context, name: String): SharedPreferences {
        // Keystore failures surface here or in create, and reach the caller as exceptions.
        val masterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        return EncryptedSharedPreferences.create(
            context,
            name,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }
}
