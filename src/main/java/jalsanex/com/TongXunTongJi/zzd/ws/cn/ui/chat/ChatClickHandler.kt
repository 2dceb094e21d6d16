/*
 * One listener class serves three unrelated screens, and each branch casts the four untyped
 * arguments to its own types. A caller must pass objects of exactly the types its chosen kind
 * casts to, or onClick throws ClassCastException. The branch is fixed at construction; only the
 * clicked view v comes from the click itself, and only the last branch uses it.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGrouping
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.ResetPasswordActivity

/**
 * 共享的点击监听，按 [kind] 区分：
 * 0 - 合并聊天记录点击（选择模式下切换选中，否则打开详情页）；
 * 1 - 群发页确认所选分组并关闭对话框；
 * 其他 - 提交重置密码。
 */
class ChatClickHandler(
    val kind: Int,
    val arg1: Any,
    val arg2: Any,
    val arg3: Any,
    val arg4: Any
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val adapter = arg1 as ChatMessageAdapter
                if (adapter.selectionMode) {
                    // bindingAdapterPosition is NO_POSITION while the row is being removed or
                    // rebound, so the toggle is skipped then rather than hitting a wrong index.
                    val position = (arg2 as ChatRecordViewHolder).bindingAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        adapter.toggleSelection(position)
                    }
                } else {
                    val vh = arg2 as ChatRecordViewHolder
                    val ctx = vh.itemView.context
                    // The title comes from the already-parsed ForwardParsed in arg3. The message's
                    // raw content from arg4 is passed unchanged as content_json.
                    val title2 = (arg3 as ForwardParsed).title
                    val content2 = (arg4 as UiChatMessage).content
                    ctx.startActivity(
                        Intent(ctx, ForwardDetailActivity::class.java).apply {
                            putExtra("title", title2)
                            putExtra("content_json", content2)
                        }
                    )
                }
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val filtered = (arg1 as ArrayList<GroupGrouping>).filter { (arg4 as LinkedHashSet<*>).contains(it.id) }
                val activity = arg2 as MassMessageActivity
                // The selection is cleared before addAll, so the dialog's choice replaces the
                // previous selection instead of merging with it. updateSelectedView runs
                // afterwards so the view shows the new list.
                activity.selectedGroupings.clear()
                activity.selectedGroupings.addAll(filtered)
                activity.updateSelectedView()
                (arg3 as Dialog).dismiss()
            }
            else -> {
                // This handles every kind other than 0 and 1, and is the only branch that forwards
                // the clicked view.
                ResetPasswordActivity.submitNewPassword(
                    arg1 as EditText,
                    arg2 as EditText,
                    arg3 as ResetPasswordActivity,
                    arg4 as String,
                    v
                )
            }
        }
    }
}
