/*
 * Acts as one shared (Any?) -> Unit callback whose work is picked by mode. Each mode casts target
 * to one specific activity, fragment or view holder, and casts the argument to the matching item
 * type. It then navigates, posts UI work or calls a method on the target. The mode has to match
 * the target and argument types, since every cast is unchecked and a mismatch throws
 * ClassCastException. Image and avatar modes hand the value to DispatchRunnable,
 * UiCallbackRunnable, UiTaskRunnable or a posted block, so the view work runs on the UI thread.
 * Any mode outside 0 to 22 updates the signature on MoreInfoActivity.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.ContactItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.BlacklistItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatSession
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.FriendRequest
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupMember
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ContactViewHolder as ChatItemViewHolder
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatDetailActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatHistoryFileActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatHistoryMediaActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatLauncher
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatRoomActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.DispatchRunnable
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.DocPreviewActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ForwardSelectChatActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupAdminsActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupAnnouncementActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupChatActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupInfoActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupListActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.MemberItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.MemberGridItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.UiCallbackRunnable
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.MassMessageActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.RemoveGroupMemberActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ReportGroupActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.SearchChatHistoryActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.SearchChatListActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.SearchResultItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.SingleChatActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.TransferGroupOwnerActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.MemberViewHolder2
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.MemberViewHolder3
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.AddFriendInfoActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.ContactsFragment
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.ContactViewHolder2
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.GroupMemberSelectActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.SelectableContactItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.BlacklistActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.MoreInfoActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

/**
 * mode picks the branch and target is the object it acts on. Each call's argument is the clicked
 * item or loaded value, and its type depends on mode.
 */
class DispatchLambda(
    val mode: Int,
    val target: Any
) : (Any?) -> Unit {
    /**
     * Keeps no state between calls, so one instance can serve repeated clicks or results.
     */
    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                // p1 is an image URL. UiTaskRunnable mode 2 loads it into the avatar with rounded
                // corners and skips the load if the activity is destroyed or finishing.
                val imgUrl = p1 as String
                val activity = target as FriendRequestDetailActivity
                activity.runOnUiThread(
                    UiTaskRunnable(activity, imgUrl, 2)
                )
            }

            1 -> {
                val it = p1 as FriendRequest
                val activity = target as NewFriendsActivity
                activity.checkRequestAndNavigate(it)
            }

            2 -> {
                val item = p1 as MemberGridItem
                val activity = target as ChatDetailActivity
                // The add tile opens member selection in mode 4 for this chat with request code
                // 100. Other tiles open member details only for a positive userId, so a tile with
                // userId 0 does nothing.
                if (item.isAdd) {
                    val intent = android.content.Intent(
                        activity,
                        GroupMemberSelectActivity::class.java
                    ).apply {
                        putExtra("mode", 4)
                        putExtra("chat_id", activity.chatId)
                    }
                    activity.startActivityForResult(intent, 100)
                } else if (item.userId > 0) {
                    FriendRequestNavigator.start(FriendRequestDetailActivity.Companion, activity, item.userId)
                }
            }

            3 -> {
                val activity = target as ChatHistoryFileActivity
                // A back action in selection mode only leaves selection. A second back action then
                // finishes the screen.
                if (activity.isSelectionMode) {
                    activity.exitSelectionMode()
                } else {
                    activity.finish()
                }
            }

            4 -> {
                val activity = target as ChatHistoryMediaActivity
                // Same back handling as mode 3, for the media history screen.
                if (activity.isSelectionMode) {
                    activity.exitSelectionMode()
                } else {
                    activity.finish()
                }
            }

            5 -> {
                // A null p1 falls back to the activity's own fileUrl, so DispatchRunnable mode 12
                // always receives a URL.
                val normalizedUrl = (p1 as String?) ?: (target as DocPreviewActivity).fileUrl
                val activity = target as DocPreviewActivity
                activity.runOnUiThread(
                    DispatchRunnable(12, activity, normalizedUrl)
                )
            }

            6 -> {
                val session = p1 as ChatSession
                // Returns the chosen chat's id under extra_target_chat_id with RESULT_OK, then
                // closes the picker.
                val resultIntent = android.content.Intent().apply {
                    putExtra("extra_target_chat_id", session.chatId)
                }
                val activity = target as ForwardSelectChatActivity
                activity.setResult(android.app.Activity.RESULT_OK, resultIntent)
                activity.finish()
            }

            7 -> {
                val point = p1 as String
                val viewHolder = target as MemberViewHolder3
                // If the holder's context is not a BaseActivity, the safe cast yields null and the
                // update is dropped without error.
                val context = viewHolder.itemView.context
                (context as? BaseActivity)?.runOnUiThread(
                    DispatchRunnable(20, viewHolder, point)
                )
            }

            8 -> {
                val member = p1 as GroupMember
                val activity = target as GroupAdminsActivity
                activity.showRemoveDialog(member)
            }

            9 -> {
                val activity = target as GroupAnnouncementActivity
                // Leaving edit mode restores the original announcement instead of closing. Outside
                // edit mode the screen finishes.
                if (activity.isEditMode) {
                    activity.restoreOriginalAndExitEdit()
                } else {
                    activity.finish()
                }
            }

            10 -> {
                val item = p1 as MemberItem
                val activity = target as GroupInfoActivity
                // There are three kinds of tile. Add opens selection in mode 2 with code 101, and
                // delete opens member removal with code 102. Any other tile opens the friend
                // detail for a friend, or AddFriendInfoActivity with add_source 3 for a
                // non-friend.
                if (item.isAdd) {
                    val intent = android.content.Intent(activity, GroupMemberSelectActivity::class.java).apply {
                        putExtra("mode", 2)
                        putExtra("chat_id", activity.chatId)
                    }
                    activity.startActivityForResult(intent, 101)
                } else if (item.isDelete) {
                    val intent = android.content.Intent(activity, RemoveGroupMemberActivity::class.java).apply {
                        putExtra("chat_id", activity.chatId)
                    }
                    activity.startActivityForResult(intent, 102)
                } else {
                    AppLogger.d("A1a3", "GroupInfoActivity: Click member: ${item.name}, userId=${item.userId}, isFriend=${item.isFriend}")
                    if (item.isFriend) {
                        FriendRequestNavigator.start(FriendRequestDetailActivity.Companion, activity, item.userId)
                    } else {
                        val intent = android.content.Intent(activity, AddFriendInfoActivity::class.java).apply {
                            putExtra("user_id", item.userId)
                            putExtra("user_name", item.name)
                            putExtra("user_avatar", item.avatarUrl)
                            putExtra("add_source", 3)
                        }
                        activity.startActivity(intent)
                    }
                }
            }

            11 -> {
                val group = p1 as GroupItem
                val activity = target as GroupListActivity
                ChatLauncher.startGroupChat(activity, group.chatId, group.groupName)
            }

            12 -> {
                val position = p1 as Int
                val activity = target as MassMessageActivity
                // The same position removes the image and tells the adapter, so the list and the
                // adapter stay aligned. For example, removing position 1 of three images moves the
                // third one to position 1. A position outside the list throws
                // IndexOutOfBoundsException.
                activity.selectedImages.removeAt(position)
                activity.imageAdapter.notifyItemRemoved(position)
            }

            13 -> {
                val normalizedUrl = p1 as String
                val viewHolder = target as MemberViewHolder2
                // Posting to the avatar view runs UiCallbackRunnable mode 16 on the UI thread.
                viewHolder.avatarImage.post(
                    UiCallbackRunnable(16, viewHolder, normalizedUrl)
                )
            }

            14 -> {
                val reason = p1 as String
                val activity = target as ReportGroupActivity
                activity.showReportConfirmDialog(reason)
            }

            15 -> {
                val msg = p1 as LocalMessage
                val activity = target as SearchChatHistoryActivity
                AppLogger.d("A1a1", "Search result clicked: messageId=${msg.id}, chatId=${activity.chatId}, chatType=${activity.chatType}")
                // The shared pendingScrollToMessageId is set before the chat screen starts so that
                // screen can find the message. chatType 2 opens group chat and any other value
                // opens single chat. CLEAR_TOP with SINGLE_TOP reuses a matching chat screen
                // already in the task instead of stacking a new one. The search screen then
                // finishes.
                ChatRoomActivity.pendingScrollToMessageId = Pair(activity.chatId, msg.id)
                activity.startActivity(
                    android.content.Intent(
                        activity,
                        if (activity.chatType == 2) GroupChatActivity::class.java else SingleChatActivity::class.java
                    ).apply {
                        putExtra("chat_id", activity.chatId)
                        flags = android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP or android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }
                )
                activity.finish()
            }


            16 -> {
                val resultItem = p1 as SearchResultItem
                // Unlike mode 15, the chat id, type and title come from the result item, not from
                // the activity.
                ChatRoomActivity.pendingScrollToMessageId = Pair(resultItem.chatId, resultItem.messageId)
                val targetClass = if (resultItem.chatType == 2) GroupChatActivity::class.java else SingleChatActivity::class.java
                val activity = target as SearchChatListActivity
                activity.startActivity(
                    android.content.Intent(
                        activity,
                        targetClass
                    ).apply {
                        putExtra("chat_id", resultItem.chatId)
                        putExtra("chat_type", resultItem.chatType)
                        putExtra("chat_title", resultItem.chatName)
                        flags = android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP or android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }
                )
                activity.finish()
            }

            17 -> {
                val point = p1 as String
                val viewHolder = target as ChatItemViewHolder
                // Same as mode 7, but it runs UiCallbackRunnable mode 23 for the chat list holder.
                val context = viewHolder.itemView.context
                (context as? BaseActivity)?.runOnUiThread(
                    UiCallbackRunnable(23, viewHolder, point)
                )
            }

            18 -> {
                val member = p1 as GroupMember
                val activity = target as TransferGroupOwnerActivity
                activity.showTransferConfirmDialog(member)
            }

            19 -> {
                val contact = p1 as ContactItem
                val fragment = target as ContactsFragment
                // requireContext throws if the fragment is detached. The catch turns that failure,
                // or any failure from navigation, into a toast, and the toast is skipped when
                // context is null.
                try {
                    FriendRequestNavigator.start(FriendRequestDetailActivity.Companion, fragment.requireContext(), contact.id)
                } catch (e: Exception) {
                    fragment.context?.let { ToastUtils.showText(it, "跳转失败: ${e.message}") }
                }
            }


            20 -> {
                val normalizedUrl = p1 as String
                val viewHolder = target as ContactViewHolder2
                // Posting the avatar load to the view runs it on the UI thread.
                viewHolder.avatarView.post { viewHolder.loadAvatar(normalizedUrl) }
            }

            21 -> {
                val contact = p1 as SelectableContactItem
                val activity = target as GroupMemberSelectActivity
                activity.handleItemClick(contact)
            }

            22 -> {
                val item = p1 as BlacklistItem
                val fragment = target as BlacklistActivity
                // The activity itself serves as the context for opening the blocked user's
                // details.
                FriendRequestNavigator.start(FriendRequestDetailActivity.Companion, fragment, item.userId)
            }



            else -> {
                // The fallback for every unlisted mode: p1 is the new signature text.
                val sig = p1 as String
                val activity = target as MoreInfoActivity
                activity.updateSignature(sig)
            }
        }
    }

}
