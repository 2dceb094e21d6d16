/*
 * Keeps one open AppDatabase and swaps it whenever the user id read from UserManager on each
 * getDatabase call differs from the one it was built for, so each user reads and writes a separate
 * SQLite file. Both fields are volatile and change only inside synchronized(this), which keeps the
 * close, reassign and rebuild steps from interleaving across threads.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local

import android.content.Context
import androidx.room.Room
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager

object DatabaseManager {
    
    @Volatile
    private var database: AppDatabase? = null
    @Volatile
    private var currentUserId: Int = -1
    
    /**
     * 获取当前用户的数据库实例
     * 如果用户ID发生变化，会自动切换到新的数据库
     */
    fun getDatabase(context: Context): AppDatabase {
        val userId = UserManager.userId
        
        // 如果数据库不存在或用户ID发生变化，重新创建数据库
        if (database == null || currentUserId != userId) {
            synchronized(this) {
                // 双重检查
                if (database == null || currentUserId != userId) {
                    // 如果用户ID发生变化，先关闭旧数据库
                    if (currentUserId != userId && database != null) {
                        // Closing the previous user's database means any AppDatabase reference a
                        // caller kept from before the switch is no longer usable.
                        database?.close()
                    }
                    
                    currentUserId = userId
                    // 为每个用户创建独立的数据库文件
                    val dbName = "user_$userId.db"
                    database = Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java,
                        dbName
                    )
                        .addMigrations(
                            LocalDbMigrations.MIGRATION_3_4,
                            LocalDbMigrations.MIGRATION_4_5,
                            LocalDbMigrations.MIGRATION_5_6,
                            LocalDbMigrations.MIGRATION_6_7,
                            LocalDbMigrations.MIGRATION_7_8,
                            LocalDbMigrations.MIGRATION_8_9
                        )
                        .build()
                }
            }
        }
        
        return synchronized(this) { database!! }
    }
}
