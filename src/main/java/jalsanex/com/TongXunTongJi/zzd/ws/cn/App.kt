package jalsanex.com.TongXunTongJi.zzd.ws.cn

import android.app.Application
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.OssTokenManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OrderDispatchCache

/** Sets up the stores that every screen reads before the first one opens. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        UserManager.init(this)
        OssTokenManager.init(this)
        OrderDispatchCache.init(this)
    }
}
