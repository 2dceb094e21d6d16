/*
 * Replays one of four stored callbacks, chosen by action: a block failure on
 * FriendRequestDetailActivity, loaded local messages on ChatRoomActivity, an update error toast on
 * GroupManagementActivity, or DialogCoordinator.enqueueDialog with a Function0 callback. The
 * four-argument constructor takes the action from its caller, while the three-argument one always
 * sets 3. Because value and target are untyped, run() casts them separately in each branch.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatRoomActivity;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupManagementActivity;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.DialogCoordinator;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class FriendRequestActionRunnable implements Runnable {

    public final int action;

    public final Object target;

    public final boolean flag;

    public final Object value;

    /**
     * The action passed here must match the class of target and the type of value, because run()
     * casts both according to action alone.
     */
    public FriendRequestActionRunnable(BaseActivity target, boolean flag, Object value, int action) {
        this.action = action;
        this.target = target;
        this.flag = flag;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                String value = (String) this.value;
                FriendRequestDetailActivity.onBlockFailed((FriendRequestDetailActivity) target, flag, value);
                break;
            }
            case 1:
                ChatRoomActivity.onLocalMessagesLoaded((ChatRoomActivity) target, flag, (List) value);
                break;
            case 2: {
                String value = (String) this.value;
                ((GroupManagementActivity) target).showUpdateErrorToast(flag, value);
                break;
            }
            // Every action outside 0 to 2 lands here, so target must hold a Function0 and value a
            // String.
            default:
                Function0 callback = (Function0) this.target;
                DialogCoordinator.enqueueDialog((String) value, flag, callback);
                break;
        }
    }

    public FriendRequestActionRunnable(String value, boolean flag, Function0 target) {
        action = 3;
        this.value = value;
        this.flag = flag;
        this.target = target;
    }
}
