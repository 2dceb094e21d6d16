/*
 * Persists per-chat flags in one private SharedPreferences file, using keys built from a prefix
 * plus the chat id. The cleared, modified and need-sync events each use a pair of long values: a
 * mark method stores the current time, and the matching consume method returns true once per mark
 * by copying that time into its consumed key. Member changes are kept as two string sets of user
 * ids, added and removed. The mark methods keep these two sets disjoint until clearMemberChanges
 * drops both. All writes use apply, so they reach disk in the background.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import android.content.Context

object ChatStateStore {

    private const val PREF = "chat_state_store"
    /**
     * Each timestamp key is paired with a consumed key, and the two values are compared to decide
     * whether a mark is still pending.
     */
    private const val KEY_CLEARED_PREFIX = "cleared_at_"
    private const val KEY_CONSUMED_PREFIX = "consumed_at_"
    private const val KEY_MODIFIED_PREFIX = "modified_at_"
    private const val KEY_MODIFIED_CONSUMED_PREFIX = "modified_consumed_at_"
    /**
     * Member ids are stored as decimal strings because SharedPreferences holds string sets, not
     * int sets.
     */
    private const val KEY_ADDED_MEMBERS_PREFIX = "added_members_"
    private const val KEY_REMOVED_MEMBERS_PREFIX = "removed_members_"
    private const val KEY_NEED_SYNC_PREFIX = "need_sync_at_"
    private const val KEY_NEED_SYNC_CONSUMED_PREFIX = "need_sync_consumed_at_"

    // ==================== Chat Cleared ====================

    fun markChatCleared(context: Context, chatId: Int) {
        // Wall-clock millis; a mark that reads back as 0 or below is treated by the consume method
        // as never set.
        val ts = System.currentTimeMillis()
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit()
            .putLong(KEY_CLEARED_PREFIX + chatId, ts)
            .apply()
    }

    /**
     * Example: cleared at 1000 with consumed 0 returns true and stores 1000; a second call sees
     * 1000 >= 1000 and returns false; a later mark at 2000 makes it return true once more.
     */
    fun consumeChatClearedIfNeeded(context: Context, chatId: Int): Boolean {
        val prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        val clearedAt = prefs.getLong(KEY_CLEARED_PREFIX + chatId, 0L)
        if (clearedAt <= 0L) return false

        val consumedAt = prefs.getLong(KEY_CONSUMED_PREFIX + chatId, 0L)
        // A consumed time equal to or newer than the mark means this mark was already reported.
        if (consumedAt >= clearedAt) return false

        // Stores the mark's own timestamp rather than the current time, so only a strictly newer
        // mark is reported next.
        prefs.edit().putLong(KEY_CONSUMED_PREFIX + chatId, clearedAt).apply()
        return true
    }

    // ==================== Chat Messages Modified ====================

    fun markChatMessagesModified(context: Context, chatId: Int) {
        val ts = System.currentTimeMillis()
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit()
            .putLong(KEY_MODIFIED_PREFIX + chatId, ts)
            .apply()
    }

    /**
     * Same once-per-mark rule as consumeChatClearedIfNeeded, with its own consumed key so the two
     * events are tracked apart.
     */
    fun consumeChatMessagesModifiedIfNeeded(context: Context, chatId: Int): Boolean {
        val prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        val modifiedAt = prefs.getLong(KEY_MODIFIED_PREFIX + chatId, 0L)
        if (modifiedAt <= 0L) return false

        val consumedAt = prefs.getLong(KEY_MODIFIED_CONSUMED_PREFIX + chatId, 0L)
        if (consumedAt >= modifiedAt) return false

        prefs.edit().putLong(KEY_MODIFIED_CONSUMED_PREFIX + chatId, modifiedAt).apply()
        return true
    }

    // ==================== Member Changes ====================

    fun markAddedMembers(context: Context, chatId: Int, userIds: List<Int>) {
        // Adding ids also removes them from the removed set, e.g. removed {5} then added [5, 7]
        // leaves added {5, 7} and removed empty; both sets are rewritten in one edit.
        val p = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        val added = getAddedMembers(context, chatId).toMutableSet()
            .apply { addAll(userIds) }
        val removed = getRemovedMembers(context, chatId).toMutableSet()
            .apply { removeAll(userIds.toSet()) }
        p.edit()
            .putStringSet(KEY_ADDED_MEMBERS_PREFIX + chatId, added.map { it.toString() }.toSet())
            .putStringSet(KEY_REMOVED_MEMBERS_PREFIX + chatId, removed.map { it.toString() }.toSet())
            .apply()
    }

    /**
     * Mirror of markAddedMembers: the ids join the removed set and leave the added set.
     */
    fun markRemovedMembers(context: Context, chatId: Int, userIds: List<Int>) {
        val p = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        val removed = getRemovedMembers(context, chatId).toMutableSet()
            .apply { addAll(userIds) }
        val added = getAddedMembers(context, chatId).toMutableSet()
            .apply { removeAll(userIds.toSet()) }
        p.edit()
            .putStringSet(KEY_REMOVED_MEMBERS_PREFIX + chatId, removed.map { it.toString() }.toSet())
            .putStringSet(KEY_ADDED_MEMBERS_PREFIX + chatId, added.map { it.toString() }.toSet())
            .apply()
    }

    fun getAddedMembers(context: Context, chatId: Int): Set<Int> {
        val p = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        // Stored strings that do not parse as Int are dropped, and a missing key yields an empty
        // set.
        return (p.getStringSet(KEY_ADDED_MEMBERS_PREFIX + chatId, emptySet()) ?: emptySet())
            .mapNotNull { it.toIntOrNull() }
            .toSet()
    }

    fun getRemovedMembers(context: Context, chatId: Int): Set<Int> {
        val p = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        return (p.getStringSet(KEY_REMOVED_MEMBERS_PREFIX + chatId, emptySet()) ?: emptySet())
            .mapNotNull { it.toIntOrNull() }
            .toSet()
    }

    /**
     * Drops both member sets for the chat, so later reads return empty sets.
     */
    fun clearMemberChanges(context: Context, chatId: Int) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_REMOVED_MEMBERS_PREFIX + chatId)
            .remove(KEY_ADDED_MEMBERS_PREFIX + chatId)
            .apply()
    }

    // ==================== Need Sync ====================

    fun markChatNeedSync(context: Context, chatId: Int) {
        val ts = System.currentTimeMillis()
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit()
            .putLong(KEY_NEED_SYNC_PREFIX + chatId, ts)
            .apply()
    }

    /**
     * Once-per-mark check for the need-sync flag, following the same rule as the other consume
     * methods.
     */
    fun consumeChatNeedSyncIfNeeded(context: Context, chatId: Int): Boolean {
        val prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        val markedAt = prefs.getLong(KEY_NEED_SYNC_PREFIX + chatId, 0L)
        if (markedAt <= 0L) return false

        val consumedAt = prefs.getLong(KEY_NEED_SYNC_CONSUMED_PREFIX + chatId, 0L)
        if (consumedAt >= markedAt) return false

        prefs.edit().putLong(KEY_NEED_SYNC_CONSUMED_PREFIX + chatId, markedAt).apply()
        return true
    }
}
