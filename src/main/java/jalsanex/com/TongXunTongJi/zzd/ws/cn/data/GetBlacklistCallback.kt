/*
 * Wraps a List callback so it can take a BlacklistPage. On success it passes on only the page's
 * data list, and errors are relayed unchanged, so callers receive just the items.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.BlacklistItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.BlacklistPage

/**
 * 获取黑名单回调
 */
class GetBlacklistCallback(
    private val callback: NetworkManager.Callback<List<BlacklistItem>>
) : NetworkManager.Callback<BlacklistPage> {
    
    override fun onSuccess(data: BlacklistPage) {
        callback.onSuccess(data.data)
    }
    
    override fun onError(error: String) {
        callback.onError(error)
    }
}
