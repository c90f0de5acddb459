/*
 * Room database over blocked logs and DNS cache entries, exposed as one lazily built, process-wide
 * shared instance.
 */
package app.belsanix.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * On a version change without migrations, fallbackToDestructiveMigration drops and recreates
 * tables, discarding stored data.
 */
@Database(entities = [BlockedLog::class, DnsCacheEntry::class], version = 2, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun blockedLogDao(): BlockedLogDao
    abstract fun dnsCacheDao(): DnsCacheDao

    companion object {
        @Volatile private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // Rechecked under the lock so that concurrent first callers build only one
                // database.
                INSTANCE ?:
                Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "escudo_familia.db",
                )
                .fallbackToDestructiveMigration()
                .build()
                .also { INSTANCE = it }
            }
    }
}
