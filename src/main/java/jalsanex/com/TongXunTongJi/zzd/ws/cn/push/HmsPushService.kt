/*
 * Handles Huawei push callbacks for new tokens and incoming data messages. A non-empty new token
 * is saved in the private "hms_push" preferences and reported to the server through HmsPushHelper.
 * Incoming messages are sorted by their "event" value, and chat or contact-request events become
 * notifications only while a user is logged in.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.push

import android.os.Bundle
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.logDebugConcat
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.NotificationHelper
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import app.push.hms.HmsPushHelper

class HmsPushService : HmsMessageService() {

    override fun onNewToken(token: String?, bundle: Bundle?) {
        super.onNewToken(token, bundle)
        // A null or empty token is only logged, so nothing is stored or reported.
        if (token.isNullOrEmpty()) {
            AppLogger.w("HmsPush", "onNewToken: token 为空")
            return
        }
        AppLogger.d("HmsPush", "onNewToken: $token")
        val prefs = getSharedPreferences("hms_push", MODE_PRIVATE)
        // apply() writes in the background, and the report below does not wait for it.
        prefs.edit().putString("push_token", token).apply()
        HmsPushHelper.reportToken("huawei", token)
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        super.onMessageReceived(message)
        if (message == null) return
        val data = message.dataOfMap
        AppLogger.d("HmsPush", "onMessageReceived: $data")
        val event = data["event"]
        when (event) {
            "talk" -> {
                if (!UserManager.isLoggedIn()) return
                // Only chat_id is required: a missing or non-numeric value such as "12a" gives
                // null and drops the push, while chat_type falls back to 1 and receiver_id and
                // message_id fall back to 0.
                val chatId = data["chat_id"]?.toIntOrNull() ?: return
                val chatType = data["chat_type"]?.toIntOrNull() ?: 1
                val receiverId = data["receiver_id"]?.toIntOrNull() ?: 0
                val senderName = data["sender_name"] ?: "新消息"
                val senderAvatar = data["sender_avatar"]
                val content = data["content"] ?: ""
                val messageId = data["message_id"]?.toIntOrNull() ?: 0
                NotificationHelper.showMessageNotification(
                    this, chatId, chatType, receiverId, senderName, senderAvatar, content, messageId
                )
            }

            "contact_apply" -> {
                if (!UserManager.isLoggedIn()) return
                val senderName = data["sender_name"]
                val senderAvatar = data["sender_avatar"]
                NotificationHelper.showFriendRequestNotification(this, senderName, senderAvatar)
            }

            else -> {
                // When the "event" key is missing, event is null and the logged text is "null".
                logDebugConcat("未知推送事件: ", event.toString(), AppLogger, "HmsPush")
            }
        }
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
