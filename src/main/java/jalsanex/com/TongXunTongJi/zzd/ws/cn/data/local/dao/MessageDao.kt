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

    /**
     * No conflict strategy here, so a duplicate primary key makes this insert throw instead of
     * replacing.
     */
    @Insert
    fun insert(message: LocalMessage)

    @Query("SELECT * FROM messages WHERE chatId = :chatId ORDER BY createdAt ASC")
    fun getMessagesByChatId(chatId: Int): List<LocalMessage>

    /**
     * Rows with a null createdAt never match; the bounds are compared against STRFTIME('%s',
     * createdAt).
     */
    @Query("""
        SELECT * FROM messages
        WHERE chatId = :chatId
          AND createdAt IS NOT NULL
          AND STRFTIME('%s', createdAt) BETWEEN :startMillis AND :endMillis
        ORDER BY createdAt ASC
    """)
    fun getMessagesByChatIdBetween(chatId: Int, startMillis: Long, endMillis: Long): List<LocalMessage>


    /**
     * Matches only uuids that start with the literal prefix "-temp-".
     */
    @Query("""
    SELECT * FROM messages 
    WHERE chatId = :chatId 
      AND uuid LIKE '-temp-%' 
    ORDER BY createdAt ASC
""")
    fun getTempMessagesByChatId(chatId: Int): List<LocalMessage>


    /**
     * A chatId of -1 searches every chat; the query matches anywhere inside content.
     */
    @Query("""
    SELECT * FROM messages 
    WHERE (:chatId = -1 OR chatId = :chatId)
      AND content LIKE '%' || :query || '%'
    ORDER BY createdAt ASC
""")
    fun searchMessages(chatId: Int, query: String): List<LocalMessage>

    @Query("SELECT * FROM messages WHERE id IN (:ids) ORDER BY id ASC")
    fun getMessagesByIds(ids: List<Int>): List<LocalMessage>

    /**
     * A chatId of -1 returns messages of this type from every chat.
     */
    @Query("""
    SELECT * FROM messages 
    WHERE (:chatId = -1 OR chatId = :chatId)
      AND msgType = :msgType
    ORDER BY createdAt ASC
""")
    fun getMessagesByType(chatId: Int, msgType: Int): List<LocalMessage>

    @Query("DELETE FROM messages WHERE id = :id")
    fun deleteById(id: Int)

    @Query("UPDATE messages SET isRead = 1 WHERE id = :messageId")
    fun markReadById(messageId: Int)

    @Query("UPDATE messages SET isVoiceRead = 1 WHERE id = :messageId")
    fun markVoiceReadById(messageId: Int)


    @Query("DELETE FROM messages WHERE id IN (:ids)")
    fun deleteByIds(ids: List<Int>)


    @Query("UPDATE messages SET isRevoked = 1 WHERE id = :messageId")
    fun revokeMessage(messageId: Int)


    /**
     * Prefix match: returns the first row whose uuid starts with the given value, which need not
     * be an exact match.
     */
    @Query("SELECT * FROM messages WHERE uuid LIKE :uuid || '%' LIMIT 1")
    fun getMessageByUuid(uuid: String): LocalMessage?

    @Query("""
    UPDATE messages 
    SET sendUserName = :sendUserName, avatarUrl = :avatarUrl 
    WHERE chatId = :chatId 
      AND sendId = :sendId
""")
    fun updateSenderInfoForChat(chatId: Int, sendId: Int, sendUserName: String, avatarUrl: String)

    /**
     * Touches every chat of this sender, but only rows whose stored name or avatar differs.
     */
    @Query("""
    UPDATE messages 
    SET sendUserName = :sendUserName, avatarUrl = :avatarUrl 
    WHERE sendId = :sendId 
      AND (sendUserName != :sendUserName OR avatarUrl != :avatarUrl)
""")
    fun updateSenderInfoForUser(sendId: Int, sendUserName: String?, avatarUrl: String?)


    /**
     * Exact uuid match, unlike the prefix lookup in getMessageByUuid.
     */
    @Query("UPDATE messages SET status = :status WHERE uuid = :uuid")
    fun updateStatusByUuid(uuid: String, status: Int)

    @Query("UPDATE messages SET failReason = :failReason WHERE uuid = :uuid")
    fun updateFailReasonByUuid(uuid: String, failReason: Int)

    @Query("DELETE FROM messages WHERE chatId = :chatId")
    fun clearByChatId(chatId: Int)

    // 获取当前聊天的最后一条消息ID（全局唯一标识）
    @Query("SELECT id FROM messages WHERE chatId = :chatId ORDER BY id DESC LIMIT 1")
    fun getLastMessageId(chatId: Int): Int?

    // 根据好友ID获取聊天ID
    @Query("SELECT chatId FROM messages WHERE (sendId = :userId OR targetId = :userId) LIMIT 1")
    fun getChatIdByUserId(userId: Int): Int?

    @Query("""
        SELECT * FROM messages 
        WHERE content LIKE '%' || :query || '%'
          OR sendUserName LIKE '%' || :query || '%'
        ORDER BY createdAt DESC
        LIMIT :limit
    """)
    /**
     * Matches content or sender name, newest first, capped at 100 rows by default.
     */
    fun searchAllMessages(query: String, limit: Int = 100): List<LocalMessage>
}
