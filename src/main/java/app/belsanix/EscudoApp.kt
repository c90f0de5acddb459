/*
 * Holds the app-wide preferences and database, each built lazily on first use, and exposes itself
 * through instance once onCreate has run.
 */
package app.belsanix

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import app.belsanix.data.AppDatabase
import app.belsanix.data.AppPreferences

/**
 * The Application: the one place where the fragments, the VPN service and DomainChecker reach the
 * preferences and the database. It also creates the channel the VPN service posts on.
 */
class EscudoApp : Application() {

    val preferences: AppPreferences by lazy { AppPreferences(this) }
    val database: AppDatabase by lazy { AppDatabase.getInstance(this) }

    override fun onCreate() {
        super.onCreate()
        // Set first in onCreate, because instance is lateinit and reading it before this throws.
        instance = this
        // Runs on every process start; creating a channel whose id already exists keeps that
        // channel rather than adding a second.
        val channel = NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }

    companion object {
        const val CHANNEL_ID = "escudo_proteccion"

        lateinit var instance: EscudoApp
            private set
    }
}
