/*
 * Stores one friends row per friendUid, which is the primary key; every other column may be null.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "friends")
data class FriendEntity(
    @PrimaryKey
    @ColumnInfo(name = "friendUid")
    val friendUid: Int,
    val phone: String?,
    val remark: String?,
    val nickname: String?,
    val avatar: String?,
    val sex: String?,
    val signature: String?
)
