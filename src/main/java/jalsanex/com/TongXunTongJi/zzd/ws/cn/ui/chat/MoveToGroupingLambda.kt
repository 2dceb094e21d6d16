/*
 * Acts as the callback for the move-to-grouping screen. Type 0 expects a number and refreshes the
 * confirm button, while any other type finishes with a false result.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

class MoveToGroupingLambda(val activity: MoveToGroupingActivity, val type: Int) : (Any?) -> Unit {
  override fun invoke(it: Any?) {
    when (type) {
      0 -> {
        (it as Number).toInt()
        activity.updateConfirmButton()
      }
      else -> {
        activity.finishWithResult(false)
      }
    }
  }
}
