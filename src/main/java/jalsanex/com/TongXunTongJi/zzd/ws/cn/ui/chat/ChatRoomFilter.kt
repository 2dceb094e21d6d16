/*
 * Serves one ChatRoomActivity as a single function object, with the mode picking the job: handling
 * back presses, testing a message against the audio or document checks, or building a
 * PreviewMedia. The argument is cast per mode, so mode 0 needs an OnBackPressedCallback and every
 * other mode needs a UiChatMessage.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import androidx.activity.OnBackPressedCallback

class ChatRoomFilter(private val activity: ChatRoomActivity, private val mode: Int):
    (Any?) -> Any? {

    override fun invoke(msg: Any?): Any? {
        when (mode) {
            0 -> {
                val callback = msg as OnBackPressedCallback
                if (activity.isMultiSelectMode) {
                    activity.exitMultiSelectMode()
                } else {
                    // The callback disables itself before re-dispatching so the press reaches the
                    // next handler instead of coming back here.
                    callback.isEnabled = false
                    activity.onBackPressedDispatcher.onBackPressed()
                }
                return Unit
            }

            1 -> {
                msg as UiChatMessage
                // The result is true for messages that are not audio, so it can serve as a
                // keep-predicate.
                return !activity.isAudioPath(msg.mediaPath, msg.fileName)
            }

            2 -> {
                msg as UiChatMessage
                return !activity.isDocumentPath(msg.mediaPath, msg.fileName)
            }

            else -> {
                msg as UiChatMessage
                val mediaPath = msg.mediaPath ?: ""
                val isVideo = activity.isVideoPath(mediaPath, msg.fileName)
                val fallbackRemote = activity.extractFallbackRemote(msg)
                return PreviewMedia(msg.localId, mediaPath, isVideo, fallbackRemote)
            }
        }
    }
}
