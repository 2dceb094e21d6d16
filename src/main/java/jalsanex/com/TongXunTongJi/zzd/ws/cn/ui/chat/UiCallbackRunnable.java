/*
 * Runs one deferred UI update chosen by an integer code, so screens across chat and contacts share
 * a single Runnable type. A caller builds an instance with a code, a target and a payload. When
 * run, the switch casts both and calls one method on the target, or a static method that takes it.
 * Most cases make a single call, but some chain steps such as hiding a spinner before a toast, or
 * filtering records before rendering them.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.content.Context;
import android.widget.ProgressBar;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.SearchUserResponse;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.TalkInfoData;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.UploadData;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.UserDetailResponse;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.AddFriendActivity;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.AddFriendInfoActivity;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.ContactsFragment;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * Carries UI callbacks for both chat and contacts screens. Target and argument are untyped, and
 * each action casts them to its own types. A mismatched pair therefore fails only at run time, as
 * a ClassCastException.
 */
public final class UiCallbackRunnable implements Runnable {
    /**
     * The object each case casts and calls into. It is usually an activity, but it is a view
     * holder in cases 16 and 23, an ImageItem in case 9, a List in case 3, and any Context by
     * default.
     */
    public final Object target;
    /**
     * Payload for the chosen case: a response model, a List, a String message, query or URL, a
     * ProgressBar, a Function0, or, in case 3, the activity itself.
     */
    public final Object argument;
    /**
     * Fixed at construction, so an instance performs the same call every time it runs.
     */
    public final int action;

    /**
     * Parameter order is action, target, argument, which differs from the sibling runnables here
     * that take the activity first and the code last.
     */
    public UiCallbackRunnable(int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Codes 0 to 28 each have their own case, and the numbering is positional.
        switch (this.action) {
            case 0:
                ((GroupInfoActivity) this.target).onSettingsLoaded((TalkInfoData) this.argument);
                break;
            case 1:
                ((GroupJoinInviteActivity) this.target).onJoinResult((NetworkManager.ScanJoinResponse) this.argument);
                break;
            case 2:
                ((GroupJoinInviteActivity) this.target).onGroupInfoLoaded((NetworkManager.GroupJoinInfo) this.argument);
                break;
            case 3:
                // Here the roles are reversed: target is the member List and argument is the
                // activity.
                ((GroupJoinInviteActivity) this.argument).onMembersLoaded((List) this.target);
                break;
            case 4:
                ((GroupListActivity) this.target).onGroupsLoaded((List) this.argument);
                break;
            case 5:
                ((GroupListActivity) this.target).showMessage((String) this.argument);
                break;
            case 6:
                ((GroupManagementActivity) this.target).showMessage((String) this.argument);
                break;
            case 7:
                ((GroupQrCodeActivity) this.target).showMessage((String) this.argument);
                break;
            case 8:
                ((GroupQrCodeActivity) this.target).onQrCodeLoaded((NetworkManager.GroupQrCodeResponse) this.argument);
                break;
            case 9:
                // The ImageItem target is passed to a static method as its first parameter rather
                // than used as a receiver.
                MassMessageActivity.onImageUploaded((ImageItem) this.target, (UploadData) this.argument);
                break;
            case 10:
                ((MediaPreviewActivity) this.target).setLoadingVisible((ProgressBar) this.argument, false);
                ToastUtils.INSTANCE.showText((MediaPreviewActivity) this.target, "视频播放失败");
                break;
            case 11:
                // The argument is a Kotlin Function0 passed through unchanged. Actions 11 and 22
                // use this same shape for two different screens.
                ((MoveToGroupingActivity) this.target).onGroupingCreated((Function0) this.argument);
                break;
            case 12:
                OrderDispatchDetailActivity.showErrorToast((OrderDispatchDetailActivity) this.target, (String) this.argument);
                break;
            case 13:
                ((OrderDispatchDetailActivity) this.target).renderRecords(((OrderDispatchDetailActivity) this.target).applyTimeFilter((List) this.argument));
                break;
            case 14:
                ((OrderDispatchMemberSelectActivity) this.target).onUsersLoaded((List) this.argument);
                break;
            case 15:
                ((OrderSchedulingActivity) this.target).showMessage((String) this.argument);
                break;
            case 16:
                MemberViewHolder2 memberViewHolder2 = (MemberViewHolder2) this.target;
                // 12dp corner radius in pixels
                int cornerRadius = (int) (12 * memberViewHolder2.itemView.getContext().getResources().getDisplayMetrics().density);
                // One drawable id serves as both placeholder and error image. CenterCrop runs
                // before RoundedCorners, so the corners are rounded on the cropped bitmap.
                com.bumptech.glide.Glide.with(memberViewHolder2.itemView.getContext()).load((String) this.argument).placeholder(2131231142).error(2131231142).transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(cornerRadius)).into(memberViewHolder2.avatarImage);
                break;
            case 17:
                ((RemoveGroupMemberActivity) this.target).onMembersLoaded((List) this.argument);
                break;
            case 18:
                ((ReportGroupActivity) this.target).showMessage((String) this.argument);
                break;
            case 19:
                ((SearchChatHistoryActivity) this.target).performSearch((String) this.argument);
                break;
            case 20:
                ((SearchChatListActivity) this.target).performSearch((String) this.argument);
                break;
            case 21:
                ((SelectGroupGroupingActivity) this.target).onGroupingsLoaded((List) this.argument);
                break;
            case 22:
                ((SelectGroupGroupingActivity) this.target).onGroupingCreated((Function0) this.argument);
                break;
            case 23:
                ContactViewHolder contactViewHolder = (ContactViewHolder) this.target;
                ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(contactViewHolder.itemView.getContext()).load((String) this.argument).placeholder(2131230862)).error(2131230862)).into(contactViewHolder.avatarView);
                break;
            case 24:
                ((TransferGroupOwnerActivity) this.target).onMembersLoaded((List) this.argument);
                break;
            case 25:
                ((AddFriendActivity) this.target).onScanResult((JsonObject) this.argument);
                break;
            case 26:
                ((AddFriendActivity) this.target).onSearchResult((SearchUserResponse) this.argument);
                break;
            case 27:
                ((AddFriendInfoActivity) this.target).onUserDetailLoaded((UserDetailResponse) this.argument);
                break;
            case 28:
                // Target must be a ContactsFragment, and the argument must be an ArrayList, not
                // just any List.
                ((ContactsFragment) this.target).updateList((ArrayList) this.argument);
                break;
            default:
                // The default covers code 29 and every unknown code. Its target may be any
                // Context, not a particular activity.
                ToastUtils.INSTANCE.showText((Context) this.target, (String) this.argument);
                break;
        }
    }
}
