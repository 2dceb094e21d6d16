/*
 * General-purpose Runnable that pairs an integer kind with an untyped target and payload. run()
 * casts both to the types the kind requires and hands them to one of several screens, helpers or
 * library classes. Kinds 0 to 14 each have a branch, and every other value falls to the default.
 * Because casting happens only inside run(), a wrong pairing fails at execution rather than
 * construction. The two-argument constructor is a shortcut for kind 1.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.profileinstaller.ProfileInstallerInitializer;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.UserDetailResponse;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.ResetPasswordActivity;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.ResetPasswordActivity$onCreate$5$callback$1;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.main.MainActivity;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.AccountCancellationActivity;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.AccountCancellationActivity$performCancellation$1;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.BlacklistActivity;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.BlacklistActivity$loadBlacklist$1;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.ChangePasswordActivity;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.ChangePasswordActivity$updatePassword$1;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.FeedbackActivity;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.FeedbackActivity$submitContent$2;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.MineFragment;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.MineFragment$loadUserInfo$1;

import com.google.gson.JsonObject;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraParametersCallback;

import java.util.List;
import java.util.Random;

public final class ContactsTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * Callers must supply target and payload of the types the chosen kind casts to; for example,
     * kind 7 needs a MainActivity target and a List payload, or run() throws ClassCastException.
     */
    public ContactsTaskRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Copying the fields to locals lets each branch cast them without repeated field reads.
        Object payload = this.payload;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                ContactsFragment$handleScanResult$2.showMessage((ContactsFragment) target, (String) payload);
                return;
            case 1:
                ContactsFragment$handleScanResult$2.handleResponse((JsonObject) payload, (ContactsFragment) target);
                return;
            case 2:
                FriendProfileActivity$loadUserDetail$1.showUserDetail((FriendProfileActivity) target, (UserDetailResponse) payload);
                return;
            case 3:
                ContactViewHolder2 holder = (ContactViewHolder2) target;
                String url = (String) payload;
                // Converts 12 dp to pixels: density 3.0 gives 36 px, and density 1.5 gives 18. The
                // int cast truncates fractions, so density 1.33 gives 15 rather than 15.96.
                int radiusPx = (int) (12 * holder.itemView.getContext().getResources().getDisplayMetrics().density);
                // Calls l and f with the same drawable resource id, then passes two new T0 objects
                // to x, the second built with radiusPx. The casts restore RequestBuilder after
                // each chained call.
                com.bumptech.glide.RequestBuilder request = (com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(holder.itemView.getContext()).load(url).l(2131231142)).f(2131231142)).x(new T0.i_2(), new T0.B_2(radiusPx));
                // The image loads asynchronously into the holder's avatar view; a recycled holder
                // gets whatever request was issued last.
                request.into(holder.avatarView);
                return;
            case 4:
                SendFriendRequestActivity$sendRequest$1.showMessage((SendFriendRequestActivity) target, (String) payload);
                return;
            case 5:
                ((T0.o_2) target).l((String) payload);
                return;
            case 6:
                ResetPasswordActivity$onCreate$5$callback$1.showMessage((ResetPasswordActivity) target, (String) payload);
                return;
            case 7:
                ((MainActivity) target).updateBadge((List) payload);
                return;
            case 8:
                AccountCancellationActivity$performCancellation$1.showMessage((AccountCancellationActivity) target, (String) payload);
                return;
            case 9:
                BlacklistActivity$loadBlacklist$1.showList((BlacklistActivity) target, (List) payload);
                return;
            case 10:
                ChangePasswordActivity$updatePassword$1.showMessage((ChangePasswordActivity) target, (String) payload);
                return;
            case 11:
                FeedbackActivity$submitContent$2.showMessage((FeedbackActivity) target, (String) payload);
                return;
            case 12:
                MineFragment$loadUserInfo$1.showMessage((MineFragment) target, (String) payload);
                return;
            case 13:
                // Forwards the camera instance and callback to the static method d unchanged.
                CameraInstance.d((CameraInstance) target, (CameraParametersCallback) payload);
                return;
            case 14:
                Runnable task = (Runnable) payload;
                androidx.room.x_2 executor = (androidx.room.x_2) target;
                // The finally block runs executor.a() after the task whether it returns or throws,
                // and any exception from the task still propagates.
                try {
                    task.run();
                    return;
                } finally {
                    executor.a();
                }
            default:
                ((ProfileInstallerInitializer) target).getClass();
                // On API 28 and above the handler comes from k0.g_2.a on the main looper, and on
                // older versions it is a plain main-looper Handler; either way the posted work
                // runs on the main thread.
                Handler handler = Build.VERSION.SDK_INT >= 28 ? k0.g_2.a(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // Math.max(1000, 1) is 1000, so the random part ranges from 0 to 999 ms.
                int delay = new Random().nextInt(Math.max(1000, 1));
                // The total delay therefore falls between 5000 and 5999 ms; for example, a draw of
                // 250 gives 5250 ms. The payload must be a Context.
                handler.postDelayed(new g.m_2((Context) payload, 1), (long) (5000 + delay));
                return;
        }
    }

    /**
     * Equivalent to the three-argument form with kind 1, but it takes the payload first; swapping
     * the arguments would not compile because the types differ.
     */
    public ContactsTaskRunnable(JsonObject payload, ContactsFragment target) {
        this.kind = 1;
        this.payload = payload;
        this.target = target;
    }
}
