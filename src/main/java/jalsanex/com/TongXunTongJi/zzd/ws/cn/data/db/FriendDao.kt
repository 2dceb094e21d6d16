/*
 * Reads and writes rows of the friends table, keyed by friendUid.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FriendDao {
    /**
     * REPLACE makes inserting an existing friendUid overwrite that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(friend: FriendEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(friends: List<FriendEntity>)

    /**
     * In SQLite, NULL nicknames sort before all others in ascending order.
     */
    @Query("SELECT * FROM friends ORDER BY nickname ASC")
    fun getAllFriends(): List<FriendEntity>

    @Query("DELETE FROM friends WHERE friendUid = :uid")
    fun deleteByUid(uid: Int)

    @Query("DELETE FROM friends")
    fun deleteAll()

    /**
     * Returns null when no row has that uid.
     */
    @Query("SELECT * FROM friends WHERE friendUid = :uid")
    fun getFriendByUid(uid: Int): FriendEntity?
}
