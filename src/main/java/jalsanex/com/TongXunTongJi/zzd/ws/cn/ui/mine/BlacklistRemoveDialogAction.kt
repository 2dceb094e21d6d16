/*
 * Turns an item-and-position event into a call that opens the activity's removal dialog, and
 * always returns true.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.BlacklistItem

class BlacklistRemoveDialogAction(
    private val activity: BlacklistActivity
) : Function2<BlacklistItem, Int, Boolean> {
    override fun invoke(item: BlacklistItem, position: Int): Boolean {
        activity.showRemoveDialog(item, position)
        return true
    }
}
