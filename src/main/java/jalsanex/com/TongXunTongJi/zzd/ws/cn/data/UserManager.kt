/*
 * Keeps the signed-in user's token, profile fields and expiry in a process-wide singleton backed
 * by SharedPreferences. init must run first: it picks an encrypted store, or the plain
 * "user_prefs" file if creating that fails, and then moves a token and profile from the plain file
 * into the encrypted one. Every property reads or writes prefs directly with no cache, while
 * isLoggedIn and isTokenExpired derive state from token and expireTime, and logout empties the
 * whole store. Touching any property before init throws, because prefs is lateinit.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import kotlin.math.absoluteValue
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

object UserManager {
    private const val TAG = "UserManager"

    private const val PREF_NAME = "user_prefs_encrypted"
    private const val PREF_NAME_LEGACY = "user_prefs" // 旧存储（用于迁移）
    /**
     * Set by init to either the encrypted store or the plain legacy file; migrateFromLegacyPrefs
     * tells them apart by identity.
     */
    private lateinit var prefs: SharedPreferences
    private lateinit var appContext: Context

    private const val KEY_TOKEN = "token"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_NAME = "name"
    private const val KEY_AVATAR = "avatar"
    private const val KEY_SEX = "sex"
    private const val KEY_SIGNATURE = "signature"
    private const val KEY_PHONE = "phone"
    private const val KEY_EXPIRE_TIME = "expire_time"

    /**
     * prefs must be assigned before migration, because migrateFromLegacyPrefs reads and compares
     * it; calling init again rebuilds prefs and reruns the migration check.
     */
    fun init(context: Context) {
        // The application context is kept so that a passed Activity is not held by this singleton.
        appContext = context.applicationContext

        // ✅ 初始化加密存储（失败则降级到普通存储）
        prefs = createEncryptedPrefs(appContext)

        // ✅ 首次使用时迁移旧数据
        migrateFromLegacyPrefs(appContext)
    }

    // ================================
    // 加密存储创建
    // ================================
    private fun createEncryptedPrefs(context: Context): SharedPreferences =
            try {
                val keyBuilder = MasterKey.Builder(context)
                // Any exception thrown in this block, including the key scheme checks, is caught
                // below and leads to the plain fallback store.
                keyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                val masterKey = keyBuilder.build()
                // Key names use deterministic AES256_SIV, so a given name always maps to the same
                // entry, while values use AES256_GCM.
                EncryptedSharedPreferences.create(
                        context,
                        PREF_NAME,
                        masterKey,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
                )
            } catch (e: Exception) {
                AppLogger.e(TAG, "Failed to create encrypted prefs, fallback to normal", e)
                // This is the same file name as PREF_NAME_LEGACY, so in this case user data is
                // stored unencrypted.
                context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
            }

    // ================================
    // 数据迁移
    // ================================
    private fun migrateFromLegacyPrefs(context: Context) {
        val legacyPrefs = context.getSharedPreferences(PREF_NAME_LEGACY, Context.MODE_PRIVATE)

        // The fallback storage is the legacy file itself; clearing it would wipe the current user
        if (legacyPrefs === prefs) return

        val legacyToken = legacyPrefs.getString(KEY_TOKEN, null)
        // Without a legacy token nothing is copied, even if other profile keys exist there, and
        // the legacy file is left untouched.
        if (legacyToken.isNullOrEmpty()) return

        val currentToken = prefs.getString(KEY_TOKEN, null)
        // A token already in the current store wins, and the legacy data is discarded without
        // copying.
        if (!currentToken.isNullOrEmpty()) {
            legacyPrefs.edit().clear().apply()
            return
        }

        try {
            AppLogger.i(TAG, "Migrating user data from legacy storage...")
            // Null legacy strings are skipped so they don't remove keys; userId is always written,
            // as 0 when the legacy file has none.
            prefs.edit().apply {
                legacyPrefs.getString(KEY_TOKEN, null)?.let { putString(KEY_TOKEN, it) }
                legacyPrefs.getString(KEY_EXPIRE_TIME, null)?.let { putString(KEY_EXPIRE_TIME, it) }
                legacyPrefs.getString(KEY_PHONE, null)?.let { putString(KEY_PHONE, it) }
                putInt(KEY_USER_ID, legacyPrefs.getInt(KEY_USER_ID, 0))
                legacyPrefs.getString(KEY_NAME, null)?.let { putString(KEY_NAME, it) }
                legacyPrefs.getString(KEY_AVATAR, null)?.let { putString(KEY_AVATAR, it) }
                legacyPrefs.getString(KEY_SEX, null)?.let { putString(KEY_SEX, it) }
                legacyPrefs.getString(KEY_SIGNATURE, null)?.let { putString(KEY_SIGNATURE, it) }
            }.apply()

            // If anything throws before this clear, the legacy file keeps its token and the next
            // init tries the migration again.
            legacyPrefs.edit().clear().apply()
            AppLogger.i(TAG, "Migration completed successfully")
        } catch (e: Exception) {
            AppLogger.e(TAG, "Migration failed", e)
        }
    }

    /**
     * Setters go through core-ktx edit, which uses apply, so reads see new values at once;
     * assigning null removes the key.
     */
    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) = prefs.edit { putString(KEY_TOKEN, value) }

    /**
     * 0 is returned when no user id is stored.
     */
    var userId: Int
        get() = prefs.getInt(KEY_USER_ID, 0)
        set(value) = prefs.edit { putInt(KEY_USER_ID, value) }

    var name: String?
        get() = prefs.getString(KEY_NAME, null)
        set(value) = prefs.edit { putString(KEY_NAME, value) }

    var avatar: String?
        get() = prefs.getString(KEY_AVATAR, null)
        set(value) = prefs.edit { putString(KEY_AVATAR, value) }

    var sex: String?
        get() = prefs.getString(KEY_SEX, null)
        set(value) = prefs.edit { putString(KEY_SEX, value) }

    var signature: String?
        get() = prefs.getString(KEY_SIGNATURE, null)
        set(value) = prefs.edit { putString(KEY_SIGNATURE, value) }

    var phone: String?
        get() = prefs.getString(KEY_PHONE, null)
        set(value) = prefs.edit { putString(KEY_PHONE, value) }

    var expireTime: String?
        get() = prefs.getString(KEY_EXPIRE_TIME, null)
        set(value) = prefs.edit { putString(KEY_EXPIRE_TIME, value) }

    fun isLoggedIn(): Boolean = !token.isNullOrEmpty()

    /**
     * A missing, blank or non-numeric expireTime counts as not expired, so such a session never
     * times out here.
     */
    fun isTokenExpired(nowMillis: Long = System.currentTimeMillis()): Boolean {
        val raw = expireTime?.trim().orEmpty()
        if (raw.isEmpty()) return false

        // Compatible with both epoch seconds(10 digits) and milliseconds(13 digits)
        val expireMillis =
                raw.toLongOrNull()?.let {
                    // Magnitudes below 10^12 are treated as seconds, so "1700000000" becomes
                    // 1700000000000 ms, while a 13-digit "1700000000000" is used as is.
                    if (it.absoluteValue < 1_000_000_000_000L) it * 1000L else it
                }
                        ?: return false

        // Expiry is inclusive: a nowMillis equal to expireMillis already counts as expired.
        return nowMillis >= expireMillis
    }

    // clear the current User data

    fun logout() {
        // Removes every key in the store, profile fields and expireTime included, not just the
        // token.
        prefs.edit { clear() }
    }
}
