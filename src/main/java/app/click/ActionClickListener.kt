/*
 * Routes a View click to one action chosen by kind, so one listener class serves the chat,
 * contacts, complaint, group and password screens. The three untyped fields carry what each action
 * needs and are cast to the types that kind expects, so whoever creates the listener must pair
 * each kind with matching objects or the click throws ClassCastException. Most branches hand the
 * cast objects and the clicked view to a static handler on the owning screen or adapter. The rest
 * act inline on the clipboard, row selection, an image list or a bottom option sheet.
 */
package app.click

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.FriendRequest
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupMember
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.adapter.NewFriendsAdapter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatMessageAdapter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatRecordViewHolder
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatRoomActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatSessionViewHolder2
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ComplaintFormActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ComplaintImageAdapter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ComplaintImageViewHolder
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ForwardDetailActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ForwardFileLambda
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ForwardRecord
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupAdminsActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupChatActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ListItemHolder
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ReportGroupActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.TransferGroupOwnerActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.UiChatMessage
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.SendFriendRequestActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.ForgotPasswordActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.ForgotPasswordVerifyActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.UrlUtils

// Shared click listener; kind selects which of the actions below runs.
class ActionClickListener(
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
    @JvmField val extra: Any?,
    @JvmField val kind: Int
) : View.OnClickListener {
    /**
     * Only kinds 0 to 12 have their own branch; any other value, including a negative one, runs
     * the verify handler in the else branch rather than doing nothing.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> NewFriendsAdapter.handleItemClick(
                target as NewFriendsAdapter,
                payload as FriendRequest,
                extra as NewFriendsAdapter.ViewHolder,
                view
            )

            1 -> {
                val activity = target as GroupChatActivity
                // Copies payload as plain text to the system clipboard, shows a success toast,
                // then dismisses the Dialog in extra. payload must be a String or the cast fails
                // before anything is copied or dismissed.
                val clipboard = activity.getSystemService("clipboard") as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("群公告", payload as String))
                ToastUtils.showSuccess(activity, "公告已复制")
                (extra as Dialog).dismiss()
            }

            // Kinds 2, 3 and 4 behave alike and differ only in the view holder type expected in
            // payload. In selection mode a click toggles that holder's row; otherwise the message
            // in extra is reported to the adapter's listener as an avatar click.
            2 -> {
                val adapter = target as ChatMessageAdapter
                if (adapter.selectionMode) {
                    val position = (payload as ChatRecordViewHolder).bindingAdapterPosition
                    // -1 is RecyclerView's NO_POSITION, returned while the holder is not bound to
                    // a row, for example during a removal, and the click is then ignored.
                    if (position != -1) {
                        adapter.toggleSelection(position)
                    }
                } else {
                    adapter.listener.onAvatarClicked(extra as UiChatMessage)
                }
            }

            3 -> {
                val adapter = target as ChatMessageAdapter
                if (adapter.selectionMode) {
                    val position = (payload as ChatSessionViewHolder2).bindingAdapterPosition
                    if (position != -1) {
                        adapter.toggleSelection(position)
                    }
                } else {
                    adapter.listener.onAvatarClicked(extra as UiChatMessage)
                }
            }

            4 -> {
                val adapter = target as ChatMessageAdapter
                if (adapter.selectionMode) {
                    val position = (payload as ListItemHolder).bindingAdapterPosition
                    if (position != -1) {
                        adapter.toggleSelection(position)
                    }
                } else {
                    adapter.listener.onAvatarClicked(extra as UiChatMessage)
                }
            }

            5 -> ChatRoomActivity.handleIconClick(
                target as ChatRoomActivity,
                payload as TextView,
                extra as ImageView,
                view
            )

            6 -> {
                // Removes the tapped image from the form's selection list. The position is checked
                // against -1 and against the list size, so a stale tap is dropped: with three
                // selected images, a holder still reporting position 3 removes nothing.
                val position = (target as ComplaintImageViewHolder).adapterPosition
                if (position != -1) {
                    val activity = payload as ComplaintFormActivity
                    if (position < activity.selectedImages.size) {
                        activity.selectedImages.removeAt(position)
                        (extra as ComplaintImageAdapter).notifyDataSetChanged()
                    }
                }
            }

            7 -> {
                // The result of fixUrl gates the menu. When it is null no option sheet appears;
                // otherwise the fixed path and the title from extra go to ForwardFileLambda, which
                // receives the option the user picks.
                val filePath = UrlUtils.fixUrl((target as ForwardRecord).filePath)
                if (filePath != null) {
                    val activity = payload as ForwardDetailActivity
                    val title = extra as String
                    SkyDialogs.showBottomOptions(
                        activity,
                        arrayOf("打开", "保存到本地"),
                        title,
                        onSelect = ForwardFileLambda(activity, filePath, title)
                    )
                }
            }

            // Kinds 8 to 10 all pass a Dialog first, the screen second and the chosen member or
            // text third, in the parameter order each handler declares.
            8 -> GroupAdminsActivity.onAdminOptionClick(
                target as Dialog,
                payload as GroupAdminsActivity,
                extra as GroupMember,
                view
            )

            9 -> ReportGroupActivity.onReportSubmitClick(
                target as Dialog,
                payload as ReportGroupActivity,
                extra as String,
                view
            )

            10 -> TransferGroupOwnerActivity.confirmTransfer(
                target as Dialog,
                payload as TransferGroupOwnerActivity,
                extra as GroupMember,
                view
            )

            // Kinds 11 and 12 order their fields differently. For 11 both EditTexts come first and
            // the activity is in extra, while for 12 the activity is in payload and a Button is in
            // extra.
            11 -> SendFriendRequestActivity.onSendClick(
                target as EditText,
                payload as EditText,
                extra as SendFriendRequestActivity,
                view
            )

            12 -> ForgotPasswordActivity.onNextClick(
                target as EditText,
                payload as ForgotPasswordActivity,
                extra as Button,
                view
            )

            else -> ForgotPasswordVerifyActivity.onVerifyClick(
                target as EditText,
                payload as ForgotPasswordVerifyActivity,
                extra as String,
                view
            )
        }
    }
}
