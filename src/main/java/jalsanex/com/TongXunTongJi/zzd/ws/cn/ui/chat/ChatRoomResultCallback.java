/*
 * Routes an activity result to one of ten static handlers on the chat room activity, chosen by a
 * branch code, so one callback class serves every launcher on the screen. The untyped result is
 * cast to whatever that launcher yields. Forward and order-scheduling screens give an
 * ActivityResult, permission requests and picture capture give a Boolean, and image, video and
 * file picks give a Uri.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class ChatRoomResultCallback implements ActivityResultCallback {
    public final int branch;
    public final ChatRoomActivity activity;

    public ChatRoomResultCallback(ChatRoomActivity activity, int branch) {
        this.branch = branch;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        // A branch code that does not match its launcher's result type makes the cast throw
        // ClassCastException when the result arrives.
        switch (branch) {
            case 0:
                ChatRoomActivity.onForwardSelectResult(activity, (ActivityResult) result);
                return;
            case 1:
                ChatRoomActivity.onCameraPermissionResult(activity, (Boolean) result);
                return;
            case 2:
                ChatRoomActivity.onAudioPermissionResult(activity, (Boolean) result);
                return;
            case 3:
                ChatRoomActivity.onImagePermissionResult(activity, (Boolean) result);
                return;
            case 4:
                ChatRoomActivity.onVideoPermissionResult(activity, (Boolean) result);
                return;
            case 5:
                ChatRoomActivity.onPickImagesResult(activity, (Uri) result);
                return;
            case 6:
                ChatRoomActivity.onPickVideoResult(activity, (Uri) result);
                return;
            case 7:
                ChatRoomActivity.onPickFileResult(activity, (Uri) result);
                return;
            case 8:
                ChatRoomActivity.onOrderSchedulingResult(activity, (ActivityResult) result);
                return;
            default:
                {
                    // Unboxing to a primitive here means a null result would throw
                    // NullPointerException.
                    boolean booleanValue = (Boolean) result;
                    ChatRoomActivity.onTakePictureResult(activity, booleanValue);
                    return;
                }
        }
    }
}
