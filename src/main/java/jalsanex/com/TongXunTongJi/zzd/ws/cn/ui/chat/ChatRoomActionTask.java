/*
 * Runnable built with a ChatRoomActivity and a string. On run it either shows that string as an
 * error, through a toast or a callback's error helper, or, for action 5, opens a media preview of
 * it. Each branch builds a throwaway callback or calls a static helper, so the task keeps no state
 * beyond its three fields.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

/**
 * Passes one string to one of fourteen chat room handlers, chosen by action. Values above 12
 * show the file send error, as 12 does.
 */
public final class ChatRoomActionTask implements Runnable {
    public final int action;
    public final String value;
    public final ChatRoomActivity activity;

    /**
     * This two-argument constructor always sets action 5, the preview branch, so value becomes the
     * single item shown in a media preview.
     */
    public ChatRoomActionTask(ChatRoomActivity chatRoomActivity, String value) {
        this.action = 5;
        this.value = value;
        this.activity = chatRoomActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                new CreateChatSessionCallback(this.activity).showCreateSessionError(this.value);
                return;
            case 1:
                // Actions 1 and 2 show the same delete-failed toast with the value appended.
                ToastUtils.INSTANCE.showText(this.activity, "删除失败: " + this.value);
                return;
            case 2:
                ToastUtils.INSTANCE.showText(this.activity, "删除失败: " + this.value);
                return;
            case 3:
                new ForwardSelectCallback(this.activity).showForwardError(this.value);
                return;
            case 4:
                new LoadOlderHistoryCallback(this.activity).onLoadOlderError(this.value);
                return;
            case 5:
                {
                    // Builds a one-item list from the value, with 0L, false and null as the other
                    // arguments, then opens the preview at index 0, which is that item.
                    PreviewMedia[] mediaItems = {new PreviewMedia(0L, this.value, false, null)};
                    ArrayList list = CollectionsKt.arrayListOf(mediaItems);
                    MediaPreviewLauncher.startPreview(this.activity, 0, list);
                    return;
                }
            case 6:
                ToastUtils.INSTANCE.showText(this.activity, "撤回失败: " + this.value);
                return;
            case 7:
                ToastUtils.INSTANCE.showText(this.activity, "加载消息失败: " + this.value);
                return;
            case 8:
                ToastUtils.INSTANCE.showText(this.activity, "转文字失败: " + this.value);
                return;
            case 9:
                SendTextCallback.Companion.showSendError(this.activity, this.value);
                return;
            case 10:
                SendVoiceCallback.Companion.showVoiceSendError(this.activity, this.value);
                return;
            case 11:
                // Wraps the text in a new Exception and runs the toast task with action 3 directly
                // on the current thread instead of posting it.
                new ToastErrorRunnable(this.activity, new Exception(this.value), 3).run();
                return;
            case 12:
                UploadFileCallback.Companion.showFileSendError(this.activity, this.value);
                return;
            default:
                UploadFileCallback.Companion.showFileSendError(this.activity, this.value);
                return;
        }
    }

    public ChatRoomActionTask(ChatRoomActivity chatRoomActivity, String value, int action) {
        this.action = action;
        this.activity = chatRoomActivity;
        this.value = value;
    }
}
