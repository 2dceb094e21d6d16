/*
 * Callback contract through which chat message views report user gestures to their host. Most
 * callbacks receive the UiChatMessage that was touched, while a long press passes the pressed view
 * and its list position.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public interface ChatItemListener {
    void onAvatarClicked(UiChatMessage uiChatMessage);

    void onFileMessageClicked(UiChatMessage uiChatMessage);

    void onMediaMessageClicked(UiChatMessage uiChatMessage);

    void onMessageLongPressed(View view, int position);

    void onMessageSelectionChanged(int i);

    void onSendFriendVerifyClicked();

    void onVoiceMessageClicked(UiChatMessage uiChatMessage);
}
