/*
 * Keeps one OSS token in memory and mirrors it as JSON in private SharedPreferences. init must run
 * first: it opens the preferences and loads any stored token into memory. saveToken updates both
 * copies. getToken returns the memory copy while it is unexpired; otherwise it rereads preferences
 * and returns that copy only if it is unexpired, else null. isTokenValid and getSecurityToken go
 * through getToken, while needsRefresh and clearToken act directly on the stored state.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import android.content.Context
import android.content.SharedPreferences

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.OssTokenData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

import com.google.gson.Gson

object OssTokenManager {
    private const val TAG = "OssTokenManager"
    private const val PREF_NAME = "oss_token_prefs"
    private const val KEY_OSS_TOKEN_DATA = "oss_token_data"
    
    /**
     * Assigned only in init; reading it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences
    private val gson = Gson()
    /**
     * May still hold an expired token, because getToken never clears it.
     */
    private var cachedTokenData: OssTokenData? = null
    
    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        loadCachedToken()
    }
    
    /**
     * A missing or empty entry leaves the memory copy unchanged. Unparseable JSON sets the memory
     * copy to null.
     */
    private fun loadCachedToken() {
        try {
            val tokenJson = prefs.getString(KEY_OSS_TOKEN_DATA, null)
            if (!tokenJson.isNullOrEmpty()) {
                cachedTokenData = gson.fromJson(tokenJson, OssTokenData::class.java)
                AppLogger.d(TAG, "OSS Token loaded from cache")
            }
        } catch (e: Exception) {
            AppLogger.e(TAG, "Failed to load cached OSS token", e)
            cachedTokenData = null
        }
    }
    
    fun saveToken(tokenData: OssTokenData) {
        try {
            val tokenJson = gson.toJson(tokenData)
            // apply writes to disk asynchronously. If toJson throws, neither the stored entry nor
            // the memory copy changes.
            prefs.edit().putString(KEY_OSS_TOKEN_DATA, tokenJson).apply()
            cachedTokenData = tokenData
            AppLogger.d(TAG, "OSS Token saved successfully, expires at: ${tokenData.expiration}")
        } catch (e: Exception) {
            AppLogger.e(TAG, "Failed to save OSS token", e)
        }
    }
    
    fun getToken(): OssTokenData? {
        val token = cachedTokenData
        if (token != null) {
            if (!token.isExpired()) {
                return token
            }
            AppLogger.d(TAG, "Cached OSS token is expired")
        }
        
        // 内存缓存不可用时，从 SharedPreferences 重新加载
        loadCachedToken()
        
        // Checks the field again after the reload. For example, if memory and preferences hold the
        // same expired token, the reload brings it back and the result is null.
        if (cachedTokenData != null && !cachedTokenData!!.isExpired()) {
            return cachedTokenData
        }
        
        return null
    }
    
    fun isTokenValid(): Boolean {
        return getToken() != null
    }
    
    /**
     * Looks only at the memory copy and never rereads preferences.
     */
    fun needsRefresh(): Boolean {
        val token = cachedTokenData
        return token == null || token.isExpired()
    }
    
    fun clearToken() {
        prefs.edit().remove(KEY_OSS_TOKEN_DATA).apply()
        cachedTokenData = null
        AppLogger.d(TAG, "OSS Token cleared")
    }
    
    fun getSecurityToken(): String? {
        return getToken()?.securityToken
    }
}
