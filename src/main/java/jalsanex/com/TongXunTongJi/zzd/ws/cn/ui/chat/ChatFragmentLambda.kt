/*
 * Single-argument callback for ChatFragment: kind 0 opens the chat for the given session, and any
 * other kind posts ChatFragmentTask with code 6 to the UI thread.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatSession
import kotlin.jvm.internal.Lambda

class ChatFragmentLambda(val kind: Int, val fragment: ChatFragment) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val session = p1 as ChatSession
                // Does nothing when the fragment is detached and has no context.
                fragment.context?.let { context ->
                    ChatLauncher.startChat(
                        context,
                        session.chatId,
                        session.name,
                        session.receiverId,
                        session.type,
                        session.avatarUrl
                    )
                }
            }
            else -> {
                // The cast only checks that the argument is a Boolean; its value is not used.
                p1 as Boolean
                fragment.activity?.runOnUiThread(ChatFragmentTask(fragment, 6))
            }
        }
        return Unit
    }

}
