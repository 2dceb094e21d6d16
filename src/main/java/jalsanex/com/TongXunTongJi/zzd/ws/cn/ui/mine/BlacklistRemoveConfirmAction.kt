/*
 * Forwards a confirmed removal of a blacklist item at its list position to the activity's
 * removeFromBlacklist.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.BlacklistItem

class BlacklistRemoveConfirmAction(
    private val activity: BlacklistActivity,
    private val item: BlacklistItem,
    private val position: Int
) : Function0<Unit> {
    override fun invoke() {
        activity.removeFromBlacklist(item, position)
    }
}
