package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import android.content.Context

/**
 * 本地缓存拉黑 UID 集合。
 */
object BlacklistStore {
    private const val SP_NAME = "blacklist_store"
    private const val KEY_BLOCKED_UIDS = "blocked_uids"

    fun getBlockedIds(context: Context): Set<Int> {
        val prefs = context.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        // UIDs are stored as strings. Entries that do not parse as Int are silently dropped on
        // read.
        val raw = prefs.getStringSet(KEY_BLOCKED_UIDS, emptySet()) ?: emptySet()
        return raw.mapNotNull { it.toIntOrNull() }.toSet()
    }

    fun isBlocked(context: Context, uid: Int): Boolean {
        // Non-positive UIDs are never stored, so they always read as not blocked.
        if (uid <= 0) return false
        return getBlockedIds(context).contains(uid)
    }

    fun setBlocked(context: Context, uid: Int, blocked: Boolean) {
        if (uid <= 0) return
        val cur = getBlockedIds(context).toMutableSet()
        val changed = if (blocked) cur.add(uid) else cur.remove(uid)
        // Only writes when the set actually changed.
        if (changed) replaceAll(context, cur)
    }

    fun replaceAll(context: Context, blockedUids: Collection<Int>) {
        context.applicationContext
            .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            .edit()
            .putStringSet(KEY_BLOCKED_UIDS, blockedUids.filter { it > 0 }.map { it.toString() }.toSet())
            .apply()
    }
}
