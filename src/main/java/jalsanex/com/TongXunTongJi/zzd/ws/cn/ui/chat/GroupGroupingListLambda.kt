/*
 * Serves as one callback type for the grouping list screen, with type choosing the action. 0 opens
 * a grouping's details, 1 opens mass messaging, 2 updates the delete count, and 3 leaves edit mode
 * or closes the screen. Any other type creates a grouping from text.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.content.Intent
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGrouping

class GroupGroupingListLambda(val activity: GroupGroupingListActivity, val type: Int) : (Any?) -> Unit {
  override fun invoke(it: Any?) {
    when (type) {
      0 -> {
        val grouping = it as GroupGrouping
        val intent = Intent(activity, GroupGroupingDetailActivity::class.java).apply {
          putExtra("extra_grouping", grouping)
        }
        activity.startActivity(intent)
      }
      1 -> {
        // This argument may be null, and then mass messaging starts with no initial grouping.
        val grouping = it as GroupGrouping?
        val intent = Intent(activity, MassMessageActivity::class.java).apply {
          if (grouping != null) {
            putExtra("extra_initial_grouping", grouping)
          }
        }
        activity.startActivity(intent)
      }
      2 -> {
        val count = (it as Number).toInt()
        activity.updateDeleteState(count)
      }
      3 -> {
        // With type 3, the first back action only leaves edit mode, and a second one finishes the
        // activity.
        if (activity.isEditMode) {
          // 如果已经是编辑模式，退出编辑模式
          activity.exitEditMode()
        } else {
          activity.finish()
        }
      }
      else -> {
        // Any other type must receive a String, or the cast throws.
        val text = it as String
        activity.createGrouping(text)
      }
    }
  }
}
