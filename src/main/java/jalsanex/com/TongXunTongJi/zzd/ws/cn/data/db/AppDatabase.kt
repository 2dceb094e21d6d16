/*
 * Holds the app's single Room database, which has one friends table reached through friendDao.
 * getDatabase opens it lazily and returns the same instance afterwards.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * With fallbackToDestructiveMigration, a version change that has no migration drops and rebuilds
 * the tables, losing stored friends.
 */
@Database(entities = [FriendEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun friendDao(): FriendDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // The volatile fast path skips the lock once set; the second check inside synchronized
            // stops two threads from each building a database.
            return INSTANCE ?: synchronized(this) {
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "chanlu_database"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
