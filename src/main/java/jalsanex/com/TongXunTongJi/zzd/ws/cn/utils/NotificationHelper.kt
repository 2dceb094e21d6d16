/*
 * Builds and posts this app's Android notifications: chat messages, friend requests,
 * friend-request results, and a silent ongoing notification for a background service. On Android O
 * and later, createNotificationChannels must run before anything is posted, because the builders
 * post to its two channel ids. Each show method follows the same path. It checks permission,
 * builds a NotificationCompat with a tap PendingIntent, and posts it. If an avatar URL is given,
 * it signs the URL, loads the bitmap with Glide on an IO coroutine, and re-posts the same id with
 * the image. Per-chat mute flags live in SharedPreferences. A set of no-argument listeners held by
 * this object is run on the main thread after friend-request events. Manufacturer and brand checks
 * choose the alert settings, notification ids and badge numbers.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.NotificationSettingsActivity
import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.IconCompat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.NewFriendsActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupChatActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.SingleChatActivity

import com.bumptech.glide.Glide

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NotificationHelper {
    private const val TAG = "A1a1"
    private const val CHANNEL_ID_MESSAGE = "channel_message"
    private const val CHANNEL_NAME_MESSAGE = "聊天消息"
    private const val CHANNEL_ID_SERVICE = "channel_service"
    private const val CHANNEL_NAME_SERVICE = "后台服务"
    private const val NOTIFICATION_GROUP_MESSAGES = "group_messages"
    /**
     * Fixed id shared by every friend-request notification, so a newer request replaces the one
     * already shown. The result notification uses this value plus one, so requests and results
     * never replace each other.
     */
    private const val NOTIFICATION_ID_FRIEND_REQUEST = 888888
    
    // 添加好友请求相关的全局状态
    const val ACTION_FRIEND_REQUEST_UPDATE = "jalsanex.com.TongXunTongJi.ACTION_FRIEND_REQUEST_UPDATE"
    /**
     * Callbacks run by notifyFriendRequestListeners. Because this is a set, adding the same lambda
     * instance twice keeps one entry. Removal needs that identical instance, otherwise the
     * callback stays referenced by this singleton.
     */
    private val friendRequestListeners = mutableSetOf<() -> Unit>()
    
    /**
     * Does nothing below API 26, where channels don't exist. On later versions, registering an id
     * that already exists keeps the channel's existing importance and sound, so changes here reach
     * only fresh installs or a new channel id.
     */
    fun createNotificationChannels(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            
            // 华为设备检测
            val isHuawei = isHuaweiDevice()
            
            // 消息通知渠道
            // 华为设备使用MAX级别，其他使用HIGH级别
            val importance = if (isHuawei) {
                NotificationManager.IMPORTANCE_MAX
            } else {
                NotificationManager.IMPORTANCE_HIGH
            }
            
            val messageChannel = NotificationChannel(CHANNEL_ID_MESSAGE, CHANNEL_NAME_MESSAGE, importance).apply {
                description = "新消息通知"
                enableVibration(true)
                enableLights(true)
                lightColor = 0xFF0000FF.toInt() // 添加灯光颜色
                setShowBadge(true)
                // Lock-screen visibility here is PRIVATE at channel level, while each message
                // notification asks for VISIBILITY_PUBLIC on its own builder.
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                setBypassDnd(false)
            }
            
            // 华为设备特殊配置：使用默认通知声音
            if (isHuawei) {
                // Only Huawei/Honor channels get an explicit default-notification sound with
                // notification usage attributes. Other devices keep the channel's implicit default
                // sound.
                val defaultSoundUri = android.provider.Settings.System.DEFAULT_NOTIFICATION_URI
                messageChannel.setSound(
                    defaultSoundUri,
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
            }
            
            // Must exist before showMessageNotification or the friend-request methods post on O+.
            // If it is missing, the diagnostic below logs that the channel doesn't exist.
            notificationManager.createNotificationChannel(messageChannel)
            
            // 后台服务渠道
            val serviceChannel = NotificationChannel(
                CHANNEL_ID_SERVICE,
                CHANNEL_NAME_SERVICE,
                NotificationManager.IMPORTANCE_MIN
            ).apply {
                description = "保持消息服务运行"
                setShowBadge(false)
                setSound(null, null)
            }
            // The service channel has minimum importance, no badge and no sound, so the ongoing
            // notification from createServiceNotification makes no alert.
            notificationManager.createNotificationChannel(serviceChannel)
        }
    }
    
    /**
     * 检查是否为华为设备
     */
    private fun isHuaweiDevice(): Boolean {
        // Case-insensitive match on manufacturer "Huawei" or brand "Huawei"/"Honor"; for example,
        // brand "HONOR" returns true. Nothing is cached, so showMessageNotification re-reads Build
        // each time it calls this.
        val manufacturer = Build.MANUFACTURER
        val brand = Build.BRAND
        return manufacturer.equals("Huawei", ignoreCase = true) || brand.equals("Huawei", ignoreCase = true) || brand.equals("Honor", ignoreCase = true)
    }
    
    private fun isXiaomiDevice(): Boolean {
        // Same pattern as isHuaweiDevice: manufacturer "Xiaomi", or brand "Xiaomi" or "Redmi",
        // ignoring case. The result decides whether badge numbers and the MIUI badge extra are
        // set.
        val manufacturer = Build.MANUFACTURER
        val brand = Build.BRAND
        return manufacturer.equals("Xiaomi", ignoreCase = true) || brand.equals("Xiaomi", ignoreCase = true) || brand.equals("Redmi", ignoreCase = true)
    }
    
    /**
     * 检查通知权限
     */
    fun hasNotificationPermission(context: Context): Boolean {
        // On Android 13+ this looks only at the runtime POST_NOTIFICATIONS grant. Older versions
        // have no such permission, so the app-wide "notifications enabled" switch is used instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else {
            // 检查通知是否被禁用
            val notificationManager = NotificationManagerCompat.from(context)
            notificationManager.areNotificationsEnabled()
        }
    }
    
    /**
     * Only builds the notification and never posts it. The caller decides how to show it, for
     * example for a foreground service. setOngoing keeps the user from swiping it away, and number
     * 0 keeps it off the badge.
     */
    fun createServiceNotification(context: Context): android.app.Notification {
        return androidx.core.app.NotificationCompat.Builder(context, CHANNEL_ID_SERVICE)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("蝉路")
            .setContentText("消息服务运行中")
            .setPriority(androidx.core.app.NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .setNumber(0)
            .build()
    }
    
    /**
     * Shows one incoming chat message. It returns quietly when permission is missing or the chat
     * is muted. Otherwise it posts a text-only notification, then may re-post it with the sender's
     * avatar once that loads. For group chats (chatType 2) the sender name is also used as the
     * MessagingStyle conversation title.
     */
    fun showMessageNotification(
        context: Context,
        chatId: Int,
        chatType: Int,
        receiverId: Int,
        senderName: String,
        senderAvatar: String?,
        messageContent: String,
        messageId: Int
    ) {
        AppLogger.d(TAG, "NotificationHelper.showMessageNotification() called")
        AppLogger.d(TAG, "  chatId=$chatId, chatType=$chatType, receiverId=$receiverId")
        AppLogger.d(TAG, "  senderName=$senderName, senderAvatar=$senderAvatar")
        AppLogger.d(TAG, "  messageContent=$messageContent, messageId=$messageId")
        
        // Checked first, so muted-chat lookups and notification building are skipped when nothing
        // could be shown anyway.
        val hasPermission = hasNotificationPermission(context)
        AppLogger.d(TAG, "  hasNotificationPermission=$hasPermission")
        if (!hasPermission) {
            AppLogger.w(TAG, "  ABORTED: No notification permission")
            return
        }
        
        // 检查是否在免打扰列表中
        val isDisturb = isInDisturbList(context, chatId)
        AppLogger.d(TAG, "  isInDisturbList=$isDisturb")
        // The mute flag comes from getDisturbStatus; a chat never set is treated as not muted.
        if (isDisturb) {
            AppLogger.w(TAG, "  ABORTED: Chat is in disturb list")
            return // 如果在免打扰列表中，不显示通知
        }
        
        // chatType 2 opens the group screen and any other value opens the one-to-one screen.
        // NEW_TASK is required because the context may not be an Activity. CLEAR_TOP reuses an
        // open chat screen rather than stacking another one.
        val intent = Intent(context, if (chatType == 2) GroupChatActivity::class.java else SingleChatActivity::class.java).apply {
            // 使用putExtra传递聊天数据
            putExtra("chat_id", chatId)
            putExtra("receiver_id", receiverId)
            putExtra("chat_type", chatType)
            putExtra("chat_title", senderName)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        AppLogger.d(TAG, "  Created Intent with extras: chatId=$chatId, userId=$receiverId, userName=$senderName, chatType=$chatType")
        // Using chatId as the request code gives each chat its own PendingIntent. With
        // FLAG_UPDATE_CURRENT, a later message in the same chat refreshes that PendingIntent's
        // extras instead of creating another one.
        val pendingIntent = PendingIntent.getActivity(
            context,
            chatId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        AppLogger.d(TAG, "  Created PendingIntent")
        
        // 格式化消息内容
        val formattedContent = formatMessageContent(messageContent)
        // The shortened text is reused for the content text, the MessagingStyle line and the later
        // avatar update, so all three match.
        AppLogger.d(TAG, "  Formatted message content: $formattedContent")
        
        // 使用MessagingStyle显示消息详情
        val messagingStyle = androidx.core.app.NotificationCompat.MessagingStyle(senderName).also {
            // 对于群聊，设置会话标题
            it.setConversationTitle(if (chatType == 2) senderName else null)
            // 添加消息
            it.addMessage(formattedContent, System.currentTimeMillis(), senderName)
        }
        
        // 发送者头像地址
        val senderAvatarUrl = senderAvatar?.takeIf { it.isNotEmpty() }
        
        // 构建通知
        val notificationBuilder = androidx.core.app.NotificationCompat.Builder(context, CHANNEL_ID_MESSAGE)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(senderName)
            .setContentText(formattedContent)
            .setStyle(messagingStyle)  // 使用MessagingStyle显示消息详情
            .setPriority(androidx.core.app.NotificationCompat.PRIORITY_MAX)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setCategory(androidx.core.app.NotificationCompat.CATEGORY_MESSAGE)
            .setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC)
            .setGroup(NOTIFICATION_GROUP_MESSAGES)
            .setFullScreenIntent(pendingIntent, true)
            .apply {
                // 小米/MIUI 设备设置角标
                if (isXiaomiDevice()) {
                    // Only Xiaomi-family devices show BadgeManager's count as the notification
                    // number. Everywhere else the number is 0, so this notification adds nothing
                    // to the launcher count.
                    val badgeCount = BadgeManager.getBadgeCountForNotification()
                    setNumber(badgeCount)
                } else {
                    setNumber(0) // 华为等其他设备不设置
                }
            }
        
        // 设置OnlyAlertOnce(false)
        notificationBuilder.setOnlyAlertOnce(false)
        
        // 设置更新时间戳
        notificationBuilder.setWhen(System.currentTimeMillis())
        // The timestamp is set explicitly and shown. The avatar update re-posts with this same
        // builder value.
        notificationBuilder.setShowWhen(true)
        
        // 华为设备：显式设置声音、震动和呼吸灯
        if (isHuaweiDevice()) {
            // Clearing the defaults lets the explicit sound, vibration pattern and lights take
            // effect. Each is gated by the user's notification settings, except the lights. The
            // pattern means no initial delay, then 250 ms on, 250 ms off, 250 ms on. On O+ the
            // channel's settings govern alerts instead of these builder values.
            notificationBuilder.setDefaults(0)
            // 使用默认通知音效
            val defaultSoundUri = android.provider.Settings.System.DEFAULT_NOTIFICATION_URI
            if (NotificationSettingsActivity.isSoundEnabled(context)) notificationBuilder.setSound(defaultSoundUri)
            if (NotificationSettingsActivity.isVibrationEnabled(context)) notificationBuilder.setVibrate(longArrayOf(0L, 250L, 250L, 250L))
            // Lights turn on and off in 1000 ms cycles. This is applied regardless of the sound
            // and vibration settings.
            notificationBuilder.setLights(0xFF0000FF.toInt(), 1000, 1000)
        } else {
            // 其他设备使用默认提醒方式，声音和震动按通知设置
            var defaults = androidx.core.app.NotificationCompat.DEFAULT_LIGHTS
            // Lights are always part of the defaults, and sound and vibration are ORed in from the
            // settings. For example, sound on and vibration off gives DEFAULT_LIGHTS |
            // DEFAULT_SOUND.
            if (NotificationSettingsActivity.isSoundEnabled(context)) defaults = defaults or androidx.core.app.NotificationCompat.DEFAULT_SOUND
            if (NotificationSettingsActivity.isVibrationEnabled(context)) defaults = defaults or androidx.core.app.NotificationCompat.DEFAULT_VIBRATE
            notificationBuilder.setDefaults(defaults)
        }
                
        // 华为设备使用messageId作为通知ID，其他设备使用chatId（同一聊天更新同一通知）
        val notificationId = if (isHuaweiDevice()) messageId else chatId
        // On Huawei/Honor devices the id is messageId, so every message gets its own notification.
        // Elsewhere it is chatId, so each new message in a chat replaces that chat's notification.
        // cancelNotification cancels by chatId, which matches only the second case.
        val notificationManager = androidx.core.app.NotificationManagerCompat.from(context)
        
        // 通知渠道诊断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Diagnostic only: it logs the channel's importance or its absence, and any failure is
            // swallowed, so posting goes ahead either way.
            try {
                val systemNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                val channel = systemNotificationManager?.getNotificationChannel(CHANNEL_ID_MESSAGE)
                if (channel != null) {
                    AppLogger.d(TAG, "  通知渠道状态: importance=${channel.importance}, name=${channel.name}")
                    if (channel.importance < NotificationManager.IMPORTANCE_HIGH) {
                        AppLogger.w(TAG, "  警告: 通知渠道重要性过低 (${channel.importance})，可能无法显示横幅！")
                    }
                } else {
                    AppLogger.w(TAG, "  警告: 通知渠道不存在！")
                }
            } catch (e: Exception) {
                AppLogger.e(TAG, "  检查通知渠道失败", e)
            }
        }
        
        try {
            val notification = notificationBuilder.build()
            
            // 小米设备：通过 Notification extras 显式设置角标数量
            if (isXiaomiDevice()) {
                // The MIUI badge extra can only be added to the built Notification's extras, not
                // through the builder. The count is fetched again here rather than reused from
                // above, and a failure only logs.
                try {
                    val badgeCount = BadgeManager.getBadgeCountForNotification()
                    notification.extras.putInt("miui.notification.badge.count", badgeCount)
                    AppLogger.d(TAG, "  小米设备: 设置角标 extra count=$badgeCount")
                } catch (e: Exception) {
                    AppLogger.w(TAG, "  小米设备: 设置角标 extra 失败", e)
                }
            }
            
            // A SecurityException here, for example from a permission revoked after the earlier
            // check, is logged and does not stop the avatar step below.
            notificationManager.notify(notificationId, notification)
            AppLogger.d(TAG, "  SUCCESS: Notification shown with id=$notificationId (isHuawei=${isHuaweiDevice()}, isXiaomi=${isXiaomiDevice()}, chatId=$chatId, messageId=$messageId)")
        } catch (e: SecurityException) {
            AppLogger.e(TAG, "  ERROR: SecurityException when showing notification", e)
        }
        
        // 如果有网络头像，异步加载并更新通知
        if (!senderAvatarUrl.isNullOrEmpty()) {
            // 构建URL（使用OSS签名）
            OssUrlSigner.resolveUrl(context, senderAvatarUrl) { signedUrl ->
                if (!signedUrl.isNullOrEmpty()) {
                    // 在IO协程中加载头像
                    CoroutineScope(Dispatchers.IO).launch {
                        // This runs after the first post, inside OssUrlSigner's callback. The
                        // coroutine uses Dispatchers.IO because futureTarget.get() blocks until
                        // Glide has downloaded and decoded the image. Any failure is logged by the
                        // catch below, leaving the text-only notification in place.
                        try {
                            // 使用 Glide 同步加载头像
                            val futureTarget = Glide.with(context)
                                .asBitmap()
                                .load(signedUrl)
                                .submit()
                            // Blocks this IO thread. It throws if loading fails, which jumps
                            // straight to the outer catch.
                            val bitmap = futureTarget.get()
                            
                            if (bitmap != null) {
                                // The same bitmap is used twice: as the large icon and, wrapped
                                // here, as the Person icon in the rebuilt message.
                                val iconCompat = androidx.core.graphics.drawable.IconCompat.createWithBitmap(bitmap)
                                
                                // 使用已构建的 notificationBuilder 更新 largeIcon
                                notificationBuilder.setLargeIcon(bitmap)
                                
                                // 更新MessagingStyle的头像
                                val updatedMessagingStyle = androidx.core.app.NotificationCompat.MessagingStyle(senderName).also {
                                    // The style is rebuilt rather than edited, because the avatar
                                    // has to be attached through a Person on a new Message. Its
                                    // timestamp is taken now, so it is slightly later than the
                                    // first post's.
                                    it.setConversationTitle(if (chatType == 2) senderName else null)
                                    // 创建带头像的消息
                                    it.addMessage(
                                        androidx.core.app.NotificationCompat.MessagingStyle.Message(
                                            formattedContent,
                                            System.currentTimeMillis(),
                                            Person.Builder()
                                                .setName(senderName)
                                                .setIcon(iconCompat)
                                                .build()
                                        )
                                    )
                                }
                                // This mutates the builder captured from the outer call.
                                // Everything else (intent, channel, number, defaults) carries over
                                // unchanged into the re-post.
                                notificationBuilder.setStyle(updatedMessagingStyle)
                                
                                // 更新通知
                                try {
                                    // Makes the re-post under the same id update silently, without
                                    // repeating the sound and vibration of the first post.
                                    notificationBuilder.setOnlyAlertOnce(true)
                                    val updatedNotification = notificationBuilder.build()
                                    notificationManager.notify(notificationId, updatedNotification)
                                    AppLogger.d(TAG, "  SUCCESS: Notification updated with avatar for id=$notificationId")
                                } catch (e: SecurityException) {
                                    AppLogger.e(TAG, "  ERROR: SecurityException when updating notification", e)
                                }
                            }
                            // Returns the request's resources to Glide after the rebuilt
                            // notification has been posted.
                            Glide.with(context).clear(futureTarget)
                        } catch (e: Exception) {
                            AppLogger.e(TAG, "  ERROR: Failed to load avatar", e)
                        }
                    }
                } else {
                    // An empty or null signed URL skips the avatar step entirely; only this
                    // warning is logged.
                    AppLogger.w(TAG, "  WARN: Failed to sign avatar URL")
                }
            }
        }
    }
    
    /**
     * The first matching branch wins, and the checks use case-sensitive substring tests anywhere
     * in the text. For example, "a video file" becomes the video label because video is tested
     * before file, and "image" is tested before all the others.
     */
    private fun formatMessageContent(content: String): String {
        // 格式化消息内容
        return when {
            content.startsWith("[图片]") || content.contains("image") -> "[图片]"
            content.startsWith("[视频]") || content.contains("video") -> "[视频]"
            content.startsWith("[语音]") || content.contains("voice") -> "[语音]"
            content.startsWith("[文件]") || content.contains("file") -> "[文件]"
            // Only text matching no label is cut. A 51-character message becomes its first 50
            // characters plus "...", 53 in total.
            content.length > 50 -> content.take(50) + "..."
            else -> content
        }
    }
    
    /**
     * Reads the key "disturb_" plus the chat id, e.g. "disturb_42", from the "disturb_settings"
     * file. It returns false when the chat was never set.
     */
    fun getDisturbStatus(context: Context, chatId: Int): Boolean {
        val prefs = context.getSharedPreferences("disturb_settings", Context.MODE_PRIVATE)
        return prefs.getBoolean("disturb_$chatId", false)
    }
    
    fun setDisturbStatus(context: Context, chatId: Int, isDisturb: Boolean) {
        val prefs = context.getSharedPreferences("disturb_settings", Context.MODE_PRIVATE)
        // apply() writes to disk asynchronously, but the in-memory value is updated at once, so a
        // following getDisturbStatus already sees the change.
        prefs.edit().putBoolean("disturb_$chatId", isDisturb).apply()
    }
    
    private fun isInDisturbList(context: Context, chatId: Int): Boolean {
        // A thin wrapper, so showMessageNotification and the public getter always agree.
        return getDisturbStatus(context, chatId)
    }
    
    fun cancelNotification(context: Context, chatId: Int) {
        // Cancels by chatId, which matches message notifications only where they were posted under
        // chatId rather than messageId.
        NotificationManagerCompat.from(context).cancel(chatId)
    }
    
    fun cancelAllNotifications(context: Context) {
        // Removes every notification this app has posted, the friend-request ones included.
        NotificationManagerCompat.from(context).cancelAll()
    }

    /**
     * 更新应用角标
     * @param count 角标数量
     */
    fun updateAppBadge(context: Context, count: Int) {
        // Delegates entirely to BadgeManager; nothing here changes the count.
        BadgeManager.updateBadge(context, count)
    }
    
    /**
     * 显示好友请求通知
     * 
     * @param context 应用上下文
     * @param senderName 发送者名称
     * @param senderAvatar 发送者头像URL
     */
    fun showFriendRequestNotification(
        context: Context,
        senderName: String?,
        senderAvatar: String?
    ) {
        // Without permission it returns before the broadcast and the listener call. When it does
        // post, it reuses the fixed id, so only the latest request stays visible.
        AppLogger.d(TAG, "showFriendRequestNotification: senderName=$senderName")
        
        // 检查通知权限
        if (!hasNotificationPermission(context)) {
            AppLogger.w(TAG, "No notification permission for friend request")
            return
        }
        
        // 创建点击通知后的 Intent
        val intent = Intent(context, NewFriendsActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // The fixed id is also the request code, so each new request refreshes the same
        // PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            context,
            NOTIFICATION_ID_FRIEND_REQUEST,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        // 构建通知标题和内容
        val title = "新的好友请求"
        // A null or blank name falls back to a generic word, so the content line is never
        // empty-named.
        val nonNullName = senderName?.takeIf { it.isNotBlank() } ?: "有人"
        val content = "$nonNullName 请求添加你为好友"
        
        // 使用 MessagingStyle 显示消息详情
        val messagingStyle = NotificationCompat.MessagingStyle(title).also {
            // The single MessagingStyle line carries the fallback-safe name as its sender.
            it.addMessage(content, System.currentTimeMillis(), nonNullName)
        }
        
        // 构建通知
        val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID_MESSAGE)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(content)
            .setStyle(messagingStyle)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setCategory(NotificationCompat.CATEGORY_SOCIAL)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setFullScreenIntent(pendingIntent, true)  // 全屏 Intent
            // 小米/MIUI 设备设置角标
                    .apply {
                        // This badge handling mirrors showMessageNotification: Xiaomi devices get
                        // BadgeManager's count, and all others get 0.
                        if (isXiaomiDevice()) {
                            val badgeCount = BadgeManager.getBadgeCountForNotification()
                            setNumber(badgeCount)
                        } else {
                            setNumber(0) // 华为等其他设备不设置
                        }
                    }
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true)
        
        // 显示通知
        val notificationManager = NotificationManagerCompat.from(context)
        try {
            // The MIUI badge extra is added on the built object, and failures are ignored so the
            // notification is still posted.
            val notification = notificationBuilder.build().apply {
                // 小米/MIUI 设备：设置角标 extra
                if (isXiaomiDevice()) {
                    try {
                        val badgeCount = BadgeManager.getBadgeCountForNotification()
                        this.extras.putInt("miui.notification.badge.count", badgeCount)
                    } catch (e: Exception) {
                        // 设置角标失败不影响通知显示
                    }
                }
            }
            // Reusing the fixed id replaces any request notification already shown.
            notificationManager.notify(NOTIFICATION_ID_FRIEND_REQUEST, notification)
            AppLogger.d(TAG, "Friend request notification shown")
        } catch (e: SecurityException) {
            AppLogger.e(TAG, "SecurityException when showing friend request notification", e)
        }
        
        // 尝试加载并显示网络头像（如果有）
        val senderAvatarUrl = senderAvatar?.takeIf { it.isNotEmpty() }
        // Only the large icon is updated; unlike chat messages, the MessagingStyle stays without a
        // Person avatar.
        if (!senderAvatarUrl.isNullOrEmpty()) {
            // 构建URL（使用OSS签名）
            OssUrlSigner.resolveUrl(context, senderAvatarUrl) { signedUrl ->
                if (!signedUrl.isNullOrEmpty()) {
                    // 在IO协程中加载头像
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            // 使用 Glide 同步加载头像
                            val futureTarget = Glide.with(context)
                                .asBitmap()
                                .load(signedUrl)
                                .submit()
                            // A blocking load on the IO thread; an exception skips the update and
                            // is logged below.
                            val bitmap = futureTarget.get()
                            
                            if (bitmap != null) {
                                // 设置 largeIcon
                                notificationBuilder.setLargeIcon(bitmap)
                                
                                // 更新通知
                                try {
                                    // Silences the re-post so the avatar update doesn't alert a
                                    // second time.
                                    notificationBuilder.setOnlyAlertOnce(true)
                                    notificationManager.notify(NOTIFICATION_ID_FRIEND_REQUEST, notificationBuilder.build())
                                } catch (e: SecurityException) {
                                    AppLogger.e(TAG, "SecurityException when updating friend request notification", e)
                                }
                            }
                            // Returns the request's resources to Glide after the update.
                            Glide.with(context).clear(futureTarget)
                        } catch (e: Exception) {
                            AppLogger.e(TAG, "Failed to load avatar for friend request notification", e)
                        }
                    }
                }
            }
        }
        
        // 发送广播，通知好友请求更新
        context.sendBroadcast(
            Intent(ACTION_FRIEND_REQUEST_UPDATE)
        )
        
        // 在主线程通知所有监听器
        Handler(Looper.getMainLooper()).post {
            // Runs after the broadcast is sent, on the main thread via a posted runnable.
            // Listeners therefore run after this method returns and can safely touch UI.
            notifyFriendRequestListeners()
        }
    }
    
    /**
     * 显示好友请求结果通知
     * 
     * @param context 应用上下文
     * @param otherName 对方名称
     * @param accepted 是否通过
     */
    fun showFriendRequestResultNotification(
        context: Context,
        otherName: String?,
        accepted: Boolean
    ) {
        // 构建通知内容
        val title = if (accepted) "好友请求已通过" else "好友请求被拒绝"
        // A null or blank name falls back to a generic word for "the other party".
        val nonNullName = otherName?.takeIf { it.isNotBlank() } ?: "对方"
        // The accepted flag picks both the title and this sentence, so the two always agree.
        val content = if (accepted) {
            "$nonNullName 已同意你的好友请求"
        } else {
            "$nonNullName 拒绝了你的好友请求"
        }
        
        AppLogger.d(TAG, "showFriendRequestResultNotification: $title - $content")
        
        // 检查通知权限
        if (!hasNotificationPermission(context)) {
            // Unlike showFriendRequestNotification, missing permission still triggers the
            // listeners through notifyFriendRequestUpdate, so open screens can refresh.
            AppLogger.w(TAG, "No notification permission for friend request result")
            // 即使没有通知权限，也触发好友请求更新
            notifyFriendRequestUpdate()
            return
        }
        
        // 创建点击通知后的 Intent
        val intent = Intent(context, NewFriendsActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // Id plus one keeps this PendingIntent and notification apart from the request
        // notification's.
        val pendingIntent = PendingIntent.getActivity(
            context,
            NOTIFICATION_ID_FRIEND_REQUEST + 1,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        // 使用 MessagingStyle 显示消息详情
        val messagingStyle = androidx.core.app.NotificationCompat.MessagingStyle(title).also {
            it.addMessage(content, System.currentTimeMillis(), nonNullName)
        }
        
        // 构建通知
        val notificationBuilder = androidx.core.app.NotificationCompat.Builder(context, CHANNEL_ID_MESSAGE)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(content)
            .setStyle(messagingStyle)
            .setPriority(androidx.core.app.NotificationCompat.PRIORITY_MAX)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setCategory(androidx.core.app.NotificationCompat.CATEGORY_SOCIAL)
            .setDefaults(androidx.core.app.NotificationCompat.DEFAULT_ALL)
            .setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC)
            .setFullScreenIntent(pendingIntent, true)  // 全屏 Intent
            // 小米/MIUI 设备设置角标
                    .apply {
                        // This badge handling matches the other two builders: Xiaomi gets the
                        // count and others get 0.
                        if (isXiaomiDevice()) {
                            val badgeCount = BadgeManager.getBadgeCountForNotification()
                            setNumber(badgeCount)
                        } else {
                            setNumber(0) // 华为等其他设备不设置
                        }
                    }
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true)
        
        // 显示通知
        val notificationManager = androidx.core.app.NotificationManagerCompat.from(context)
        try {
            // The badge extra is added after build, and a failure is ignored.
            val notification = notificationBuilder.build().apply {
                // 小米/MIUI 设备：设置角标 extra
                if (isXiaomiDevice()) {
                    try {
                        val badgeCount = BadgeManager.getBadgeCountForNotification()
                        this.extras.putInt("miui.notification.badge.count", badgeCount)
                    } catch (e: Exception) {
                        // 设置角标失败不影响通知显示
                    }
                }
            }
            // A later result replaces the previous result notification but leaves the request
            // notification alone.
            notificationManager.notify(NOTIFICATION_ID_FRIEND_REQUEST + 1, notification)
            AppLogger.d(TAG, "Friend request result notification shown")
        } catch (e: SecurityException) {
            AppLogger.e(TAG, "SecurityException when showing friend request result notification", e)
        }
        
        // 在主线程通知所有监听器，更新好友请求列表
        Handler(Looper.getMainLooper()).post {
            // No broadcast is sent here; only the in-process listeners are told, on the main
            // thread.
            notifyFriendRequestListeners()
        }
    }
    
    /**
     * 添加好友请求监听器
     */
    fun addFriendRequestListener(listener: () -> Unit) {
        // The same lambda instance must later be passed to removeFriendRequestListener.
        friendRequestListeners.add(listener)
    }
    
    /**
     * 移除好友请求监听器
     */
    fun removeFriendRequestListener(listener: () -> Unit) {
        // Matching uses equals on the function object, so a newly created lambda with the same
        // body will not remove the registered one.
        friendRequestListeners.remove(listener)
    }
    
    /**
     * 在主线程触发好友请求更新回调
     */
    fun notifyFriendRequestUpdate() {
        // Posting to the main looper lets callers on any thread trigger the listeners while still
        // running them on the UI thread.
        Handler(Looper.getMainLooper()).post {
            notifyFriendRequestListeners()
        }
    }
    
    /**
     * Runs each registered callback in turn; an exception from one stops the ones after it.
     */
    private fun notifyFriendRequestListeners() {
        // 通知所有监听器
        friendRequestListeners.forEach { it() }
    }
}
