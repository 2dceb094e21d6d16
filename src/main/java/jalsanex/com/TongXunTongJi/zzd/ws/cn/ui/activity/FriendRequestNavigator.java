/*
 * Launches FriendRequestDetailActivity for a user, putting mode 1, the given user_id and a
 * from_chat_id of 0 into the intent.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity;

import android.content.Context;
import android.content.Intent;

public final class FriendRequestNavigator {
    public static void start(FriendRequestDetailActivity.Companion navigator, Context context, int userId) {
        // Serves only as a null check on the companion, which is not used otherwise.
        navigator.getClass();
        context.startActivity(
                new Intent(context, FriendRequestDetailActivity.class)
                        .putExtra("mode", 1)
                        .putExtra("user_id", userId)
                        .putExtra("from_chat_id", 0)
        );
    }
}
