/*
 * Opens a one-to-one or group chat screen by building an Intent with string-keyed extras, and
 * shortens long text for display. startGroupChat passes type 2, receiver 0 and no avatar to
 * startChat, while startChatFromFriendRequest builds its own Intent with no chat_id extra.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.content.Context
import android.content.Intent
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.FriendRequestDetailActivity

object ChatLauncher {

    fun startChat(context: Context, chatId: Int, chatTitle: String?, receiverId: Int, chatType: Int, avatarUrl: String?) {
        // Only chatType 2 opens the group screen; any other value opens the single chat screen.
        val cls = if (chatType == 2) GroupChatActivity::class.java else SingleChatActivity::class.java
        val i = Intent(context, cls)
        i.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP)
        i.putExtra("chat_id", chatId)
        i.putExtra("receiver_id", receiverId)
        i.putExtra("chat_type", chatType)
        i.putExtra("chat_title", chatTitle)
        // When avatarUrl is null the avatar_url extra is left out rather than put with a null
        // value.
        if (avatarUrl != null) {
            i.putExtra("avatar_url", avatarUrl)
        }
        context.startActivity(i)
    }

    fun startGroupChat(context: Context, roomId: Int, title: String?) {
        val type = 2
        val receiverId = 0
        val avatarUrl = null
        startChat(context, roomId, title, receiverId, type, avatarUrl)
    }

    fun startChatFromFriendRequest(activity: FriendRequestDetailActivity, friendId: Int, title: String?) {
        val i = Intent(activity, SingleChatActivity::class.java)
        i.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP)
        i.putExtra("receiver_id", friendId)
        i.putExtra("chat_type", 1)
        i.putExtra("chat_title", title)
        activity.startActivity(i)
    }

    fun shortenText(text: String): String {
        // Text over 12 characters keeps its first 6 and last 4 characters around "..", so a
        // 20-character string becomes 6+2+4 = 12 characters; text of 12 or fewer is returned
        // unchanged.
        if (text.length > 12) {
            return text.substring(0, 6) + ".." + text.substring(text.length - 4)
        }
        return text
    }
}
