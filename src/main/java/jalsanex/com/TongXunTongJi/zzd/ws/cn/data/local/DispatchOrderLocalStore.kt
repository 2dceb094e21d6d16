/*
 * Caches dispatch order records per chat in Room and logs a refund entry whenever a server refresh
 * raises an order's refund count or refund amount. mergeRemoteAndLoadAll turns remote records into
 * entities and compares each with the row already stored under the same id. It writes log rows for
 * increases, then upserts the entities and reads the chat's list back, while loadLocal only reads.
 * Both paths convert rows back through toModel, and both go through DatabaseManager, so they act
 * on the current user's database file.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local

import android.content.Context
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao.GroupOrderSchedulingDao
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao.GroupOrderSchedulingRefundLogDao
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.GroupOrderSchedulingLocal
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.GroupOrderSchedulingRefundLogLocal
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.DispatchOrderRecord
import java.text.SimpleDateFormat
import java.util.Locale

object DispatchOrderLocalStore {

    private const val TAG = "DispatchOrderLocal"
    /**
     * SimpleDateFormat keeps mutable state, so parseEpoch locks on this shared instance; parsing
     * uses the device's default locale and time zone.
     */
    private val createdAtParser = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * Returns milliseconds since the epoch, or null for null, blank or unparseable input; for
     * example "  " or "abc" gives null.
     */
    private fun parseEpoch(createdAt: String?): Long? {
        val s = createdAt?.trim().orEmpty()
        if (s.isEmpty()) return null
        return runCatching { synchronized(createdAtParser) { createdAtParser.parse(s)?.time } }.getOrNull()
    }

    /**
     * Values are numeric strings, and null or non-numeric input counts as 0.0, so old "abc" to new
     * "1" is an increase while old null to new "0" is not.
     */
    private fun isIncrease(old: String?, new: String?): Boolean {
        val o = old?.trim()?.toDoubleOrNull() ?: 0.0
        val n = new?.trim()?.toDoubleOrNull() ?: 0.0
        return n > o
    }

    fun loadLocal(context: Context, chatId: Int): List<DispatchOrderRecord> {
        val db = DatabaseManager.getDatabase(context)
        val dao = db.groupOrderSchedulingDao()
        return dao.listByChatId(chatId).map { it.toModel() }
    }

    /**
     * 将服务器返回的列表合并写入本地，并记录退款新增流水；返回最新本地缓存列表。
     */
    fun mergeRemoteAndLoadAll(
        context: Context,
        chatId: Int,
        remote: List<DispatchOrderRecord>
    ): List<DispatchOrderRecord> {
        val db = DatabaseManager.getDatabase(context)
        val dao: GroupOrderSchedulingDao = db.groupOrderSchedulingDao()
        val logDao: GroupOrderSchedulingRefundLogDao = db.groupOrderSchedulingRefundLogDao()
        val now = System.currentTimeMillis()

        val entities = remote.mapNotNull { r ->
            val id = r.id?.trim().orEmpty().takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            // A missing or unparseable creation time falls back to the merge time, so the NOT NULL
            // epoch column is always filled.
            val createdAtEpoch = parseEpoch(r.createdAt) ?: now
            // 从远程数据中提取 initiator
            val initiator = listOf(
                r.userName,
                r.username,
                r.nickname,
                r.name,
                r.createName,
                r.creatorName,
                r.initiator
            ).firstOrNull { !it.isNullOrBlank() }
            GroupOrderSchedulingLocal(
                id = id,
                chatId = chatId,
                type = r.type ?: r.orderType,
                status = when (val s = r.status) {
                    is Number -> s.toInt()
                    is String -> s.toIntOrNull()
                    else -> null
                },
                initiator = initiator,
                price = r.price,
                num = r.num,
                money = r.money,
                refundNum = r.refundNum,
                refundMoney = r.refundMoney,
                createdAt = r.createdAt,
                closeAt = r.closeAt,
                createdAtEpoch = createdAtEpoch,
                updatedAtEpoch = now
            )
        }

        // 退款变化记录：仅对已有本地记录与旧值对比，有增加时写入流水
        entities.forEach { newEntity ->
            val old = dao.findById(newEntity.id) ?: return@forEach
            val refundNumIncreased = isIncrease(old.refundNum, newEntity.refundNum)
            val refundMoneyIncreased = isIncrease(old.refundMoney, newEntity.refundMoney)
            if (refundNumIncreased || refundMoneyIncreased) {
                logDao.insert(
                    GroupOrderSchedulingRefundLogLocal(
                        chatId = chatId,
                        scheduleId = newEntity.id,
                        createdAtEpoch = now,
                        oldRefundNum = old.refundNum,
                        newRefundNum = newEntity.refundNum,
                        oldRefundMoney = old.refundMoney,
                        newRefundMoney = newEntity.refundMoney
                    )
                )
            }
        }

        if (entities.isNotEmpty()) {
            dao.upsertAll(entities)
        }

        return dao.listByChatId(chatId).map { it.toModel() }
    }

    /**
     * The stored initiator goes into two argument positions, and every position this table does
     * not store is passed as null.
     */
    private fun GroupOrderSchedulingLocal.toModel(): DispatchOrderRecord {
        return DispatchOrderRecord(
            id,
            type,
            null,
            null,
            null,
            null,
            initiator,
            null,
            null,
            initiator,
            status,
            price,
            num,
            money,
            refundNum,
            refundMoney,
            createdAt,
            closeAt
        )
    }
}
