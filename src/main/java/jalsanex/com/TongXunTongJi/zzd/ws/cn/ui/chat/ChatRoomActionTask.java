package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

/**
 * Passes one string to one of fourteen ChatRoomActivity handlers, chosen by action. Values above
 * 12 run the OSS upload success handler.
 */
public final class ChatRoomActionTask implements Runnable {
    public final int action;
    public final String value;
    public final ChatRoomActivity activity;

    /**
     * This constructor always sets action 5, so the task opens a preview of the string instead of
     * calling a handler.
     */
    public ChatRoomActionTask(ChatRoomActivity chatRoomActivity, String str) {
        this.action = 5;
        this.value = str;
        this.activity = chatRoomActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                ChatRoomActivity$createChatSession$1.invokeSuspend$lambda$16$lambda$15(this.activity, this.value);
                return;
            case 1:
                ChatRoomActivity$deleteMessage$1.invokeSuspend$lambda$6$lambda$5$lambda$4(this.activity, this.value);
                return;
            case 2:
                ChatRoomActivity$deleteSelectedMessages$1.invokeSuspend$lambda$12$lambda$10$lambda$9$lambda$8(this.activity, this.value);
                return;
            case 3:
                ChatRoomActivity$forwardSelectLauncher$1$1.onActivityResult$lambda$11$lambda$10$lambda$9(this.activity, this.value);
                return;
            case 4:
                ChatRoomActivity$loadOlderHistory$1.invokeSuspend$lambda$3$lambda$2$lambda$1(this.activity, this.value);
                return;
            case 5:
                {
                    // The preview takes a list, so the single string becomes a one-item list
                    // opened at index 0, its only valid position.
                    PreviewMedia[] mediaItems = {new PreviewMedia(0L, this.value, false, null)};
                    ArrayList list = CollectionsKt.arrayListOf(mediaItems);
                    MediaPreviewLauncher.startPreview(this.activity, 0, list);
                    return;
                }
            case 6:
                ChatRoomActivity$recallMessage$1.invokeSuspend$lambda$10$lambda$9$lambda$8(this.activity, this.value);
                return;
            case 7:
                ChatRoomActivity$refreshFromNetwork$1.invokeSuspend$lambda$12$lambda$11(this.activity, this.value);
                return;
            case 8:
                ChatRoomActivity$requestVoiceToTextWithRetry$1.invokeSuspend$lambda$5$lambda$4(this.activity, this.value);
                return;
            case 9:
                ChatRoomActivity$sendText$1$1.invokeSuspend$lambda$6$lambda$4$lambda$3(this.activity, this.value);
                return;
            case 10:
                ChatRoomActivity$sendVoiceMessage$1$onSuccess$1.invoke$lambda$12$lambda$10(this.activity, this.value);
                return;
            case 11:
                ChatRoomActivity$uploadFileViaApi$1.onError$lambda$9$lambda$8(this.activity, this.value);
                return;
            case 12:
                ChatRoomActivity$uploadFileViaApi$1$onSuccess$1.invoke$lambda$5$lambda$3(this.activity, this.value);
                return;
            default:
                ChatRoomActivity$uploadFileViaOss$1$onSuccess$1.invoke$lambda$8$lambda$6(this.activity, this.value);
                return;
        }
    }

    /**
     * The caller supplies the action here; 0 to 12 map to the cases above.
     */
    public ChatRoomActionTask(ChatRoomActivity chatRoomActivity, String str, int i) {
        this.action = i;
        this.activity = chatRoomActivity;
        this.value = str;
    }
}
