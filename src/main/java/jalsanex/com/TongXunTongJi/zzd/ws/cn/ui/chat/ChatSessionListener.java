/*
 * Receives ChatRepository session events for a ChatFragment and moves the UI work onto the main
 * thread. A change to the whole list posts a ChatListRefreshTask carrying the new list, and a
 * single update posts ChatFragmentTask with action 5.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.app.Activity;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatSession;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.repository.ChatRepository;

import java.util.List;

public final class ChatSessionListener implements ChatRepository.OnSessionsChangeListener {

    public final ChatFragment fragment;

    public ChatSessionListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override // jalsanex.com.TongXunTongJi.zzd.ws.cn.data.repository.ChatRepository.OnSessionsChangeListener
    public final void onSessionsChanged(List list) {
        ChatFragment fragment = this.fragment;
        Activity activity = fragment.getActivity();

        // getActivity() returns null while the fragment is detached, and the event is then
        // dropped.
        if (activity != null) {
            activity.runOnUiThread(new ChatListRefreshTask(fragment, list));
        }
    }

    @Override // jalsanex.com.TongXunTongJi.zzd.ws.cn.data.repository.ChatRepository.OnSessionsChangeListener
    public final void onSessionUpdated(int i2, ChatSession chatSession) {
        ChatFragment fragment = this.fragment;
        Activity activity = fragment.getActivity();

        if (activity != null) {
            activity.runOnUiThread(new ChatFragmentTask(fragment, 5));
        }
    }
}
