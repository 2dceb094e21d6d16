/*
 * Runs one deferred action on an activity. The mode number picks which activity subclass the
 * stored activity is cast to, and which of its methods gets the stored argument. Every mode
 * outside 0 to 4 goes to account cancellation. The casts are unchecked, so pairing a mode with the
 * wrong activity or argument type throws ClassCastException when the action is invoked.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupInGrouping
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.LoginActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.AccountCancellationActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.UmengHelper

class ActivityActionRunnable(
    private val activity: BaseActivity,
    private val argument: Any?,
    private val mode: Int
) : () -> Unit {

    override fun invoke() {
        when (mode) {
            0 -> (activity as GroupAnnouncementActivity).performSaveAnnouncement(argument as String)
            1 -> (activity as GroupGroupingDetailActivity).batchRemoveGroups(argument as List<GroupInGrouping>)
            2 -> (activity as GroupGroupingDetailActivity).removeGroup(argument as GroupInGrouping)
            3 -> (activity as GroupGroupingListActivity).deleteGrouping(argument as String)
            // Mode 4 ticks the agreement box and records privacy consent before it runs the
            // continuation passed as the argument, so that continuation already sees consent set.
            4 -> {
                val loginActivity = activity as LoginActivity
                loginActivity.rbAgreement.isChecked = true
                UmengHelper.setPrivacyAgreed(loginActivity, true)
                (argument as () -> Unit).invoke()
            }

            else -> (activity as AccountCancellationActivity).performCancellation(argument as String)
        }
    }
}
