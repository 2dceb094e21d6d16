package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage

@Dao
interface MessageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(messages: List<LocalMessage>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(message: LocalMessage)

    @Query("SELECT * FROM messages WHERE chatId = :chatId ORDER BY createdAt ASC")
    fun getMessagesByChatId(chatId: Int): List<LocalMessage>

    /**
     * Half-open range [startMillis, endMillis), newest first.
     */
    @Query("""
        SELECT * FROM messages
        WHERE chatId = :chatId
          AND createdAt >= :startMillis AND createdAt < :endMillis
        ORDER BY createdAt DESC
    """)
    fun getMessagesByChatIdBetween(chatId: Int, startMillis: Long, endMillis: Long): List<LocalMessage>


    /**
     * Temporary (not yet sent) messages are the rows stored with a negative id.
     */
    @Query("""
    SELECT * FROM messages 
    WHERE chatId = :chatId 
      AND id < 0
    ORDER BY createdAt ASC
""")
    fun getTempMessagesByChatId(chatId: Int): List<LocalMessage>


    /**
     * The query is a LIKE pattern as given (the caller adds the % wildcards), matched against
     * content or fileName, newest first.
     */
    @Query("""
    SELECT * FROM messages 
    WHERE chatId = :chatId
      AND (content LIKE :query OR fileName LIKE :query)
    ORDER BY createdAt DESC
""")
    fun searchMessages(chatId: Int, query: String): List<LocalMessage>

    @Query("SELECT * FROM messages WHERE id IN (:ids)")
    fun getMessagesByIds(ids: List<Int>): List<LocalMessage>

    /**
     * Newest first within one chat.
     */
    @Query("""
    SELECT * FROM messages 
    WHERE chatId = :chatId
      AND msgType = :msgType
    ORDER BY createdAt DESC
""")
    fun getMessagesByType(chatId: Int, msgType: Int): List<LocalMessage>

    @Query("DELETE FROM messages WHERE id = :id")
    fun deleteById(id: Int)

    @Query("UPDATE messages SET isRead = 1 WHERE id = :messageId")
    fun markReadById(messageId: Int)

    @Query("UPDATE messages SET voiceUnread = 2 WHERE id = :messageId")
    fun markVoiceReadById(messageId: Int)


    @Query("DELETE FROM messages WHERE id IN (:ids)")
    fun deleteByIds(ids: List<Int>)


    @Query("UPDATE messages SET isRevoked = 1 WHERE id = :messageId")
    fun revokeMessage(messageId: Int)


    @Query("SELECT * FROM messages WHERE uuid = :uuid LIMIT 1")
    fun getMessageByUuid(uuid: String): LocalMessage?

    @Query("""
    UPDATE messages 
    SET sendUserName = CASE WHEN :sendUserName IS NULL OR :sendUserName = '' THEN sendUserName ELSE :sendUserName END,
        avatarUrl = CASE WHEN :avatarUrl IS NULL OR :avatarUrl = '' THEN avatarUrl ELSE :avatarUrl END
    WHERE chatId = :chatId 
      AND sendId = :sendId
""")
    fun updateSenderInfoForChat(chatId: Int, sendId: Int, sendUserName: String?, avatarUrl: String?)

    /**
     * Touches every chat of this sender; a null or empty name or avatar keeps the stored value.
     */
    @Query("""
    UPDATE messages 
    SET sendUserName = CASE WHEN :sendUserName IS NULL OR :sendUserName = '' THEN sendUserName ELSE :sendUserName END,
        avatarUrl = CASE WHEN :avatarUrl IS NULL OR :avatarUrl = '' THEN avatarUrl ELSE :avatarUrl END
    WHERE sendId = :sendId 
""")
    fun updateSenderInfoForUser(sendId: Int, sendUserName: String?, avatarUrl: String?)


    @Query("UPDATE messages SET status = :status WHERE uuid = :uuid")
    fun updateStatusByUuid(uuid: String, status: Int)

    @Query("UPDATE messages SET failReason = :failReason WHERE uuid = :uuid")
    fun updateFailReasonByUuid(uuid: String, failReason: Int)

    @Query("DELETE FROM messages WHERE chatId = :chatId")
    fun clearByChatId(chatId: Int)

    // 获取当前聊天的最后一条消息ID（全局唯一标识）
    @Query("SELECT MAX(id) FROM messages WHERE chatId = :chatId")
    fun getLastMessageId(chatId: Int): Int?

    // 根据好友ID获取聊天ID
    @Query("SELECT DISTINCT chatId FROM messages WHERE sendId = :userId OR receiverId = :userId LIMIT 1")
    fun getChatIdByUserId(userId: Int): Int?

    @Query("""
        SELECT * FROM messages 
        WHERE (content LIKE :query OR fileName LIKE :query)
          AND msgType NOT IN (0, 8)
        ORDER BY createdAt DESC
        LIMIT :limit
    """)
    /**
     * The query is a LIKE pattern as given, matched against content or fileName; msgType 0 and 8
     * are left out. Newest first, capped at 100 rows by default.
     */
    fun searchAllMessages(query: String, limit: Int = 100): List<LocalMessage>
}
