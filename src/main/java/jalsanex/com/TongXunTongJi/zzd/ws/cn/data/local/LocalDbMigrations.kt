/*
 * Holds the Room migrations that step a per-user database from schema version 3 up to 9, each a
 * Migration object that runs raw SQL. DatabaseManager registers all six, and Room chains them
 * starting from the file's stored version, so a version 5 file runs 5→6, 6→7, 7→8 and 8→9 in that
 * order. The SQL must produce tables, column types, nullability and indices that match the
 * AppDatabase entities, or Room rejects the opened database.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object LocalDbMigrations {
    val MIGRATION_3_4 = object : Migration(3, 4) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS group_member_info_cache (
                    chatId INTEGER NOT NULL,
                    userId INTEGER NOT NULL,
                    name TEXT NOT NULL,
                    remark TEXT NOT NULL,
                    avatarUrl TEXT,
                    lastUpdated INTEGER NOT NULL,
                    PRIMARY KEY(chatId, userId)
                )
                """.trimIndent()
            )
        }
    }

    val MIGRATION_4_5 = object : Migration(4, 5) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS signed_url_cache (
                    rawUrl TEXT NOT NULL PRIMARY KEY,
                    signedUrl TEXT NOT NULL,
                    expiresAt INTEGER NOT NULL,
                    createdAt INTEGER NOT NULL
                )
                """.trimIndent()
            )
        }
    }

    /**
     * 订单排期本地缓存 + 退款变更流水。
     */
    val MIGRATION_5_6 = object : Migration(5, 6) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Counts and money are TEXT columns, which is why DispatchOrderLocalStore parses them
            // into numbers before comparing; the epoch columns default to 0 for rows inserted
            // without them.
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS group_order_scheduling_local (
                    id TEXT NOT NULL PRIMARY KEY,
                    chatId INTEGER NOT NULL,
                    type INTEGER,
                    status INTEGER,
                    initiator TEXT,
                    price TEXT,
                    num TEXT,
                    money TEXT,
                    refundNum TEXT,
                    refundMoney TEXT,
                    createdAt TEXT,
                    closeAt TEXT,
                    createdAtEpoch INTEGER NOT NULL DEFAULT 0,
                    updatedAtEpoch INTEGER NOT NULL DEFAULT 0
                )
                """.trimIndent()
            )
            // Index names follow Room's index_<table>_<column> pattern, so Room's schema check
            // recognizes them.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_group_order_scheduling_local_chatId ON group_order_scheduling_local(chatId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_group_order_scheduling_local_createdAtEpoch ON group_order_scheduling_local(createdAtEpoch)")

            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS group_order_scheduling_refund_log_local (
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    chatId INTEGER NOT NULL,
                    scheduleId TEXT NOT NULL,
                    createdAtEpoch INTEGER NOT NULL,
                    oldRefundNum TEXT,
                    newRefundNum TEXT,
                    oldRefundMoney TEXT,
                    newRefundMoney TEXT
                )
                """.trimIndent()
            )
            db.execSQL("CREATE INDEX IF NOT EXISTS index_group_order_scheduling_refund_log_local_chatId ON group_order_scheduling_refund_log_local(chatId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_group_order_scheduling_refund_log_local_scheduleId ON group_order_scheduling_refund_log_local(scheduleId)")
        }
    }

    /**
     * 语音消息已读/未读状态，默认 2。
     */
    val MIGRATION_6_7 = object : Migration(6, 7) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Existing message rows all receive 2; SQLite needs a default to add a NOT NULL column
            // to a table that already has rows.
            db.execSQL("ALTER TABLE messages ADD COLUMN voiceUnread INTEGER NOT NULL DEFAULT 2")
        }
    }

    /**
     * 文件消息：新增 fileSize 与 fileName 列。
     */
    val MIGRATION_7_8 = object : Migration(7, 8) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Existing rows get fileSize 0, while fileName stays null.
            db.execSQL("ALTER TABLE messages ADD COLUMN fileSize INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE messages ADD COLUMN fileName TEXT")
        }
    }

    /**
     * 消息发送失败原因。
     */
    val MIGRATION_8_9 = object : Migration(8, 9) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Messages stored before this version all read failReason 0.
            db.execSQL("ALTER TABLE messages ADD COLUMN failReason INTEGER NOT NULL DEFAULT 0")
        }
    }
}
