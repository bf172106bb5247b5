// Stand-in for com.google.firebase.FirebaseApp (firebase-common is not served by the registry):
// keeps the list of initialized apps, so FirebaseRepository/SleepModeRepository initialize once.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val name: String) {
    companion object {
        private val apps = mutableListOf<FirebaseApp>()

        @JvmStatic
        fun getApps(context: Context): List<FirebaseApp> = synchronized(apps) { apps.toList() }

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? = synchronized(apps) {
            apps.firstOrNull() ?: FirebaseApp("[DEFAULT]").also { apps.add(it) }
        }
    }
}
