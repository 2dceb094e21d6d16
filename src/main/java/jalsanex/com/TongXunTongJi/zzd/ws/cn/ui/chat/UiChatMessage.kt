package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

/**
 * UI model for one chat row; only the parameters without defaults must be passed.
 */
data class UiChatMessage(
    @JvmField val localId: Long,
    val type: Int = 1,
    @JvmField val msgType: Int,
    val content: String,
    @JvmField val isMine: Boolean,
    val createdAtMillis: Long,
    val avatarUrl: String?,
    val sendUserName: String?,
    val mediaPath: String? = null,
    val durationSeconds: Int = 0,
    @JvmField val isRevoked: Boolean = false,
    val sendId: Int = 0,
    val fileName: String? = null,
    val fileSize: Long = 0,
    val failReason: Int = 0,
    val mediaLoadStatus: MediaLoadState = MediaLoadState.NORMAL,
    val sendState: Int,
    val statusHint: String? = null,
    val uuid: String? = null,
    val isRead: Int = 1,
    val voiceUnread: Int = 2,
    val systemAction: MessageTipType? = null,
    val systemActionUserId: Int = 0,
    val voiceTranscription: String? = null,
) {
    /** The server message id; rows are keyed by it, so it is the same as localId. */
    val id: Long get() = localId
    val sortTime: Long get() = createdAtMillis
    val isTranscribed: Boolean get() = !voiceTranscription.isNullOrBlank()
}

enum class MediaLoadState { NORMAL }

/** A system row that carries a tappable action. */
enum class MessageTipType { SEND_FRIEND_VERIFY }
