package norretix.com.messagescheduler.messagescheduler.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * The app's one database. Room finds AppDatabase_Impl by its name; the annotations document the
 * schema that it creates.
 */
@Database(entities = [Message::class, MessageSchedule::class, EmailProps::class], version = 1)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun emailDao(): EmailDao

    abstract fun messageDao(): MessageDao

    abstract fun messageSchedulerDao(): MessageSchedulerDao

    companion object {
        /**
         * Volatile, so the unlocked first read sees an instance another thread has finished
         * building.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * The screens query on the main thread, so main-thread queries are allowed.
         */
        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Checked again under the lock, so two racing callers build one database. The
                // application context keeps the singleton from holding an Activity.
                INSTANCE ?: Room.databaseBuilder(context.applicationContext,
                        AppDatabase::class.java, "message_scheduler")
                        .allowMainThreadQueries()
                        .build()
                        .also { INSTANCE = it }
            }
        }
    }
}
