/*
 * Takes a grouping name and sends a create request, handing the activity and the completion
 * function to SelectGroupingCreateCallback.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager

class CreateGroupingLambda(val activity: SelectGroupGroupingActivity, val function: () -> Unit) : (String) -> Unit {
  override fun invoke(it: String) {
    NetworkManager.createGroupGrouping(it, SelectGroupingCreateCallback(activity, function))
  }
}
