/*
 * Keeps a set of friend-request ids, stored as decimal strings in private SharedPreferences;
 * markDeleted merges new ids into it and isDeleted reads it back on each call.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import android.content.Context

/**
 * Locally deleted friend-request ids, kept so that a request the server still returns stays hidden.
 */
object FriendRequestDeleteStore {
    private const val SP_NAME = "friend_request_delete_store"
    private const val KEY_DELETED_IDS = "deleted_ids"

    private fun getDeletedIds(context: Context): Set<String> =
        context.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            .getStringSet(KEY_DELETED_IDS, emptySet()) ?: emptySet()

    fun isDeleted(context: Context, id: Int): Boolean = getDeletedIds(context).contains(id.toString())

    fun markDeleted(context: Context, ids: List<Int>) {
        // The union keeps the ids already stored and drops duplicates; nothing here removes ids,
        // so a request once marked stays hidden.
        val all = getDeletedIds(context) + ids.map { it.toString() }
        context.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            .edit()
            .putStringSet(KEY_DELETED_IDS, all)
            .apply()
    }
}
