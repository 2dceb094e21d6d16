/*
 * Routes every click for many adapters, activities and fragments through one View.OnClickListener,
 * picking the handler by an integer type code. Each instance stores an untyped target and data,
 * and onClick casts them to the pair that its type expects before forwarding, sometimes with the
 * clicked View. Because the casts run only when the click happens, a caller that pairs a type code
 * with the wrong objects gets a ClassCastException on tap rather than at construction. Codes with
 * no branch of their own fall to the else branch.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.ImageView

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.BlacklistItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatSession
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupInGrouping
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupMember
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.SearchUserResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatFragment
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatHistoryDateActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatHistoryFileActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatHistoryMediaActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.DayCell
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatHistoryFileState
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupManagementActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.MemberItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.MediaPreviewActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupAdapter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ForwardDetailViewHolder
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatSessionAdapter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.RemoveMemberAdapter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.RemovableMemberItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ImageTextViewHolder
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.MemberGridAdapter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.MemberGridItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupGroupingAdapter2
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ConversationAdapter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.SearchResultItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.SearchMessageAdapter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.AddFriendActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.GroupMemberAdapter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.SelectableContactItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.DispatchLambda
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.ForgotPasswordVerifyActivity

/**
 * Shared click listener: [type] selects the handler that receives [target] and [data].
 */
class ClickDispatchListener(
    val type: Int,
    val target: Any?,
    val data: Any?
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {
            // onItemClick is nullable and called through a safe call, so when no handler is set
            // the click is ignored and the BlacklistItem cast is never evaluated.
            0 -> (target as BlacklistAdapter).onItemClick?.invoke(data as BlacklistItem)
            // Types 1 to 3 hand the adapter, its item and the clicked View to handler functions
            // reached through each adapter's class name.
            1 -> { ChatAdapter.handleItemClick(target as ChatAdapter, data as ChatSession, v) }
            2 -> { ContactAdapter.handleItemClick(target as ContactAdapter, data as ContactItem, v) }
            3 -> { GroupInGroupingAdapter.handleItemClick(target as GroupInGroupingAdapter, data as GroupInGrouping, v) }
            4 -> {
                (target as MemberGridAdapter).let { adapter ->
                    adapter.listener(data as MemberGridItem)
                }
            }
            // Here data is the ImageView itself rather than a model item.
            5 -> { ChatFragment.onPlusButtonClick(target as ChatFragment, data as ImageView, v) }
            // Cells without hasMessage swallow the click, so only dates that have messages reach
            // onDateSelected.
            6 -> { // DayCell click for date selection
                (target as DayCell).let { dc ->
                    if (dc.hasMessage) {
                        (data as ChatHistoryDateActivity).onDateSelected(dc.dateStr)
                    }
                }
            }
            7 -> { // ChatHistoryFileActivity item click
                (target as ChatHistoryFileActivity).onItemSelected(data as LocalMessage)
            }
            8 -> { // ChatHistoryMediaActivity item click
                (target as ChatHistoryMediaActivity).onItemSelected(data as LocalMessage)
            }
            // Target carries the file path and data a view holder used only for its context; a
            // null path makes the click do nothing.
            9 -> { // image preview
                val path = target as String?
                if (path != null) {
                    val context = (data as ForwardDetailViewHolder).itemView.context
                    val intent = Intent(context, MediaPreviewActivity::class.java)
                    intent.putExtra("path", path)
                    // The preview is always opened as an image with an empty title.
                    intent.putExtra("is_video", false)
                    intent.putExtra("title", "")
                    context.startActivity(intent)
                }
            }
            10 -> { // ChatSessionAdapter item click
                (target as ChatSessionAdapter).activity.invoke(data as ChatSession)
            }
            // The same DispatchLambda type receives a GroupMember here, a String in type 17 and a
            // GroupMember again in type 20.
            11 -> {
                val member = data as GroupMember
                (target as DispatchLambda).invoke(member)
            }
            12 -> {
                (target as ChatHistoryFileState).let { state ->
                    state.onItemClick(data as MemberItem)
                }
            }
            13 -> { // GroupAdapter item click
                (target as GroupAdapter).let { adapter ->
                    adapter.listener(data as GroupItem)
                }
            }
            14 -> {
                // The Dialog arrives as target and the activity as data, the reverse of most other
                // branches.
                GroupManagementActivity.dismissDialogAndGroup(target as Dialog, data as GroupManagementActivity, v)
            }
            // Removes the tapped grouping in place, e.g. with three groupings and pos 1 the second
            // entry is dropped, the adapter is told about index 1, then listener runs.
            15 -> {
                (target as ImageTextViewHolder).let { vh ->
                    val pos = vh.bindingAdapterPosition
                    // bindingAdapterPosition is RecyclerView.NO_POSITION (-1) when the holder is
                    // no longer bound, so such clicks are ignored.
                    if (pos >= 0) {
                        val adapter = data as GroupGroupingAdapter2
                        // Guards against a stale position that now lies past the end of the list.
                        if (pos < adapter.groupings.size) {
                            // The list is shrunk before notifyItemRemoved so the adapter's item
                            // count already matches what it is told.
                            adapter.groupings.removeAt(pos)
                            adapter.notifyItemRemoved(pos)
                            // Called only after the removal so the callback sees the updated
                            // groupings.
                            adapter.listener()
                        }
                    }
                }
            }
            // Only the member's userId is passed on, not the whole item.
            16 -> {
                (target as RemoveMemberAdapter).let { adapter ->
                    adapter.actionCallback((data as RemovableMemberItem).userId)
                }
            }
            17 -> {
                (target as DispatchLambda).invoke(data as String)
            }
            18 -> {
                (target as ConversationAdapter).listener.invoke(data as SearchResultItem)
            }
            19 -> {
                (target as SearchMessageAdapter).onItemClick.invoke(data as LocalMessage)
            }
            20 -> {
                (target as DispatchLambda).invoke(data as GroupMember)
            }
            21 -> { // AddFriendActivity onAddClick
                // Target is the searched user and data the activity that handles the add.
                AddFriendActivity.onAddClick(target as SearchUserResponse, data as AddFriendActivity, v)
            }
            22 -> { // GroupMemberAdapter onClick
                (target as GroupMemberAdapter).listener(data as SelectableContactItem)
            }
            else -> {
                // Every type not listed above, including negatives and values past 22, lands here
                // and must carry a String (the phone) and a ForgotPasswordVerifyActivity: resend.
                (data as ForgotPasswordVerifyActivity).resendCode(target as String)
            }
        }
    }
}
