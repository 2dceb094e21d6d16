/*
 * Passes a group name from the dialog to NetworkManager.createGroupGrouping, giving the result to
 * CreateGroupingResultCallback with the activity and onDone.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager

class CreateGroupingCallback(private val activity: MoveToGroupingActivity, private val onDone: () -> Unit) : (String) -> Unit {
    
    override fun invoke(name: String) {
        NetworkManager.createGroupGrouping(name, CreateGroupingResultCallback(activity, onDone))
    }
    
}
