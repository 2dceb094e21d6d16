/*
 * Runs one of 29 deferred actions chosen by kind, casting target to the type that branch expects
 * and calling into it, so a single Runnable class can be posted to handlers, choreographers or
 * threads on behalf of many callers. kind and target are fixed at construction and read only in
 * run, and each branch casts without a check, so a target of the wrong type for its kind throws
 * ClassCastException before any work is done. The longer branches rebuild an activity through
 * reflective fields with recreate() as the fallback, fetch an emoji font and hand a MetadataRepo
 * or an error to a subscriber, and step every registered spring animation by one frame before
 * asking for the next frame.
 */
package app.push.hms

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.view.Choreographer
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.l_2
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityRecreator
import androidx.core.app.i_2
import androidx.emoji2.text.p
import androidx.lifecycle.F_2
import androidx.lifecycle.n_2
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.exoplayer.video.PlaybackVideoGraphWrapper
import anim.AnimController
import anim.AnimItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.DispatchSubmitCallback
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupAdminsActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupAnnouncementActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.MassMessageActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.MassSendCallback
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.OrderDispatchMemberSelectActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.OrderSchedulingActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.RemoveAdminCallback
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.RemoveGroupMemberActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.RemoveMembersCallback
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.SaveAnnouncementCallback
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.SchedulingSetupCallback
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.EditFriendDescribeActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.SaveDescribeCallback
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.SendFriendRequestActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.SendRequestCallback
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.ForgotPasswordVerifyActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.ForgotPasswordVerifyCallback
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.ResetPasswordActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.ResetPasswordCallback
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.AccountCancellationActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.SettingsActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.huawei.hms.aaid.HmsInstanceId
import dialog.ActionDialog
import dispatch.EditDescribeRunnable
import docviewer.DocViewerFragment
import emoji.MetadataRepo
import endicon.PopupController
import endicon.ViewOverlayProvider
import shared.ClearPendingTask
import sheet.InvalidateCacheTask
import spring.AnimationHandler
import spring.ChoreographerCallback
import spring.FrameCallbackEntry
import spring.ValueAnimatorEntry
import trace.TraceSection
import typeface.TypefaceLoader
import java.nio.MappedByteBuffer

/**
 * 按 [kind] 分派执行的 Runnable，[target] 为各分支捕获的对象。
 */
class DispatchRunnable(
    @JvmField val kind: Int,
    @JvmField val target: Any,
) : Runnable {

    override fun run() {
        // Kinds 0 and 1 call HmsPushHelper methods that its docs describe as blocking, so those
        // runnables belong on a worker thread. Kind 1 calls fetchToken directly and does not go
        // through the manufacturer check in requestToken.
        when (kind) {
            // 0: 注销 HMS Token 并清除本地保存的推送信息
            0 -> HmsPushHelper.deleteToken(target as SettingsActivity)
            // 1: 请求 HMS Token，保存并上报
            1 -> HmsPushHelper.fetchToken(target as AppCompatActivity)
            // 2: ClearPendingTask
            2 -> {
                val p = target as ClearPendingTask
                // With a null controller nothing is attached, and the container and item are cast
                // only when a controller exists.
                val helper = p.controller as AnimController?
                if (helper != null) {
                    val content = p.container as FrameLayout
                    helper.attach(p.item as AnimItem, content, true)
                }
            }
            // 3: DocViewerFragment，按文档类型加载对应的预览页
            3 -> {
                val f = target as DocViewerFragment
                // The choice goes by the enum ordinal, not the name, so reordering the enum
                // changes which viewer loads. Ordinals 0 to 5 pick a bundled asset page and any
                // other value yields null.
                val assetUrl = when (f.document.type.ordinal) {
                    0 -> "file:///android_asset/txt/viewer.html"
                    1 -> "file:///android_asset/word/viewer.html"
                    2 -> "file:///android_asset/excel/viewer.html"
                    3 -> "file:///android_asset/ppt/viewer.html"
                    4 -> "file:///android_asset/pdf/viewer.html"
                    5 -> "file:///android_asset/markdown/viewer.html"
                    else -> null
                }
                if (assetUrl == null) {
                    // With no matching viewer the hosting activity is finished. If the fragment is
                    // detached, activity is null and nothing happens.
                    f.activity?.finish()
                } else {
                    f.webView.loadUrl("$assetUrl?file=${Uri.encode(f.document.path, "/")}")
                }
            }
            // 4: InvalidateCacheTask
            4 -> {
                val task = target as InvalidateCacheTask
                // The flag is reset on every run, including runs where neither branch below
                // applies and nothing else happens.
                task.posted = false
                val b = task.behavior as SideSheetBehavior<*>
                val slideListener = b.i

                // 拖拽辅助仍在滑动时继续追踪，否则在滑动中状态下落到目标状态
                if (slideListener != null && slideListener.isSettling()) {
                    task.settle(task.targetState)
                } else if (b.h == 2) {
                    b.x(task.targetState)
                }
            }
            // 5: PopupController
            5 -> {
                val h = target as PopupController
                h.setPopupShowing(true)
            }
            // 6: ViewOverlayProvider
            6 -> {
                val a = target as ViewOverlayProvider
                // The popup state is read once, so updateVisibility and popupShown always receive
                // the same value.
                val showing = a.autoCompleteTextView.isPopupShowing()
                a.updateVisibility(showing)
                a.popupShown = showing
            }
            // 7: TextInputLayout
            7 -> {
                val a = target as TextInputLayout
                a.d.requestLayout()
            }
            // 8: ComponentActivity
            8 -> {
                val a = target as ComponentActivity
                a.invalidateMenu()
            }
            // 9: 执行并清除挂起的 Runnable
            9 -> {
                val h = target as l_2
                val r = h.b
                // The stored Runnable is nulled only after run() returns, so it runs once per
                // store, and if it throws, the field keeps it.
                if(r!=null){
                   r.run()
                   h.b = null
                }
            }
            // 10: ActionDialog
            10 -> {
                val dialog = target as ActionDialog
                ActionDialog.handle(dialog)
            }
            // 11: 重建 Activity
            11 -> {
                val activity = target as Activity
                // A finishing activity is left alone and no recreate is attempted.
                if (!activity.isFinishing) {
                    val sdk_int = Build.VERSION.SDK_INT
                    // API 28 and up go straight to the platform recreate(). The reflective route
                    // below is tried only on older releases.
                    if (sdk_int >= 28) {
                        activity.recreate()
                    } else {
                        // 反射 recreate，失败回退 recreate()
                        val isTransOp8 = sdk_int == 26 || sdk_int == 27
                        // On API 26 and 27 the reflective path also needs ActivityRecreator.f,
                        // which is the method invoked below with ten arguments. Other older
                        // releases need only e or d to be non-null. For example, SDK 27 with f
                        // null gives false here and falls through to recreate().
                        val canUseCleanerMethod =
                            !isTransOp8 || ActivityRecreator.f != null
                        if (canUseCleanerMethod && (ActivityRecreator.e != null || ActivityRecreator.d != null)) {
                            try {
                                // This is the entry in ActivityRecreator.c for this activity. A
                                // null entry falls back to recreate(), as does a null entry from
                                // ActivityRecreator.b just below.
                                val intent = ActivityRecreator.c[activity]
                                if (intent == null) {
                                    activity.recreate()
                                } else {
                                    val config = ActivityRecreator.b[activity]
                                    if (config == null) {
                                        activity.recreate()
                                    } else {
                                        val application = activity.application
                                        val callbacks = i_2(activity)
                                        // The callbacks are registered and the task carrying them
                                        // is posted before the reflective call, so that task is
                                        // queued ahead of the task with kind 6 posted afterwards.
                                        application.registerActivityLifecycleCallbacks(callbacks)
                                        ActivityRecreator.g.post(
                                            EditDescribeRunnable(
                                                5,
                                                callbacks,
                                                intent
                                            )
                                        )
                                        // This repeats the isTransOp8 check. Only 26 and 27 invoke
                                        // f, and the other pre-28 releases call recreate() here
                                        // while the callbacks are still registered.
                                        val isOreoOrOreoMR1 = sdk_int == 26 || sdk_int == 27
                                        try {
                                            if (isOreoOrOreoMR1) {
                                                ActivityRecreator.f!!.invoke(
                                                    config,
                                                    intent,
                                                    null,
                                                    null,
                                                    0,
                                                    false,
                                                    null,
                                                    null,
                                                    false,
                                                    false
                                                )
                                            } else {
                                                activity.recreate()
                                            }
                                        } catch (e: Throwable) {
                                            // A failure posts the same follow-up task as success
                                            // and then rethrows. The outer catch turns the rethrow
                                            // into a plain recreate(), so a failed invoke still
                                            // rebuilds the activity.
                                            ActivityRecreator.g.post(
                                                EditDescribeRunnable(
                                                    6,
                                                    application,
                                                    callbacks
                                                )
                                            )
                                            throw e
                                        }
                                        ActivityRecreator.g.post(
                                            EditDescribeRunnable(
                                                6,
                                                application,
                                                callbacks
                                            )
                                        )
                                    }
                                }
                            } catch (throwable: Throwable) {
                                // Any throwable from the lookups, the registration, the invoke or
                                // the rethrow above ends here.
                                activity.recreate()
                            }
                        } else {
                            activity.recreate()
                        }
                    }
                }
            }
            // 12: 加载 Emoji 字体并创建元数据
            12 -> {
                val w = target as p
                // The check runs under the lock on w.d, which also guards both callback calls
                // below. When w.h is null the run returns at once and skips both the fetch and the
                // closing w.b() call.
                synchronized(w.d) {
                    if (w.h == null) {
                        // Small optimization. No need to enqueue the fonts fetch when there are no
                        // active subscriber.
                        return
                    }
                }
                var error: Throwable? = null

                try {
                    // The resultCode of this result picks the path. A value of 0 builds the repo,
                    // and any other value throws and is reported through the error path below.
                    val fontFamilyResult = w.c()

                    val resultCode = fontFamilyResult.resultCode
                    if (resultCode == 2) {
                        synchronized((w.d)) {
                        }
                    }

                    if (resultCode == 0) {
                        // Finish fetching the result successfully. Try to create the metadata
                        // repo.
                        var metadataRepo: MetadataRepo? = null
                        try {
                            // Two trace sections nest here and both are always closed. On success
                            // the finally ends the inner one and the next line ends the outer one.
                            // A failure in MetadataRepo creation ends the inner one in finally and
                            // the outer one in the catch. A null buffer or typeface begins only
                            // the outer section, and the catch ends it.
                            TraceSection.begin("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                            val typeface: Typeface? = TypefaceLoader.impl.createFromFonts(w.a, arrayOf(fontFamilyResult), 0)
                            val buffer: MappedByteBuffer? = android.support.v4.media.session.b_2.H(w.a, fontFamilyResult.uri)
                            if (buffer != null && typeface != null) {
                                try {
                                    TraceSection.begin("EmojiCompat.MetadataRepo.create")
                                    metadataRepo = MetadataRepo(typeface, com.bumptech.glide.c_2.H(buffer))
                                } finally {
                                    TraceSection.end()
                                }
                                TraceSection.end()
                            } else {
                                // A missing buffer or typeface becomes an exception, so it reaches
                                // the error callback like any other failure.
                                throw RuntimeException("Unable to open file.")
                            }
                        } catch (e: Throwable) {
                            TraceSection.end()
                            throw e
                        }

                        // The repo is delivered under the lock after the trace sections close. If
                        // w.h became null since the first check, no callback runs, but w.b() still
                        // does.
                        synchronized((w.d)) {
                            val currentCallback = w.h
                            currentCallback?.L(metadataRepo)
                        }
                        w.b()
                        // Returning here keeps the success path out of the error handling below.
                        return
                    } else {
                        throw RuntimeException(
                            ("fetchFonts result is not OK. (" + resultCode + ")")
                        )
                    }
                } catch (throwable: Throwable) {
                    // Fetch failures and non-zero result codes both land here. For example,
                    // resultCode 1 arrives as the message "fetchFonts result is not OK. (1)".
                    error = throwable
                }
                // Error cases.
                synchronized((w.d)) {
                    val currentCallback = w.h
                    currentCallback?.I(error)
                }
                w.b()
            }
            // 13: 生命周期暂停/停止分发
            13 -> {
                val item = target as F_2
                val state = item.b
                val lifecycleOwner = item.f
                // item.c is set before the second test, so a run where item.b and item.a are both
                // 0 dispatches ON_PAUSE and then ON_STOP, in that order.
                if (state == 0) {
                    item.c = true
                    lifecycleOwner.e(n_2.ON_PAUSE)
                }
                // ON_STOP also fires when item.c was already true from an earlier run, even if
                // item.b is not 0 now. item.d is set only after ON_STOP is dispatched.
                if (item.a == 0 && item.c) {
                    lifecycleOwner.e(n_2.ON_STOP)
                    item.d = true
                }
            }
            // 14: DefaultAnalyticsCollector
            14 -> {
                val c = target as DefaultAnalyticsCollector
                DefaultAnalyticsCollector.Q(c)
            }
            // 15: DefaultPreloadManager
            15 -> {
                val p = target as DefaultPreloadManager
                DefaultPreloadManager.h(p)
            }
            // 16: PlaybackVideoGraphWrapper
            16 -> {
                val p = target as PlaybackVideoGraphWrapper
                PlaybackVideoGraphWrapper.b(p)
            }
            // 17: AnimationHandler，处理一帧动画
            17 -> {
                val h = target as AnimationHandler
                val helper = h.dispatcher
                // The frame time is read once and shared by every callback, so all springs advance
                // by the same elapsed time. The delay checks use the separate reading in now.
                val frameTimeMs = SystemClock.uptimeMillis()
                // 处理当前帧所有回调，提交下一帧
                val frameLooper = helper.handler as AnimationHandler
                val now = SystemClock.uptimeMillis()

                val list = frameLooper.callbacks
                var index = 0
                while (index < list.size) {
                    val cb = list[index] as FrameCallbackEntry?
                    if (cb != null) {
                        // A callback with a start delay is skipped until its start time is earlier
                        // than now. The first frame past that point removes the entry, and later
                        // frames treat the callback as undelayed.
                        val startTime = frameLooper.delayedStartTimes[cb] as Long?
                        if (startTime == null || startTime < now) {
                            if (startTime != null) frameLooper.delayedStartTimes.remove(cb)
                            // 更新值与速度，并回调当前值
                            val lastTime = cb.lastFrameTime
                            // The first frame only records the time and reports the current value.
                            // Stepping starts on the next frame, once elapsed time exists.
                            if (lastTime == 0L) {
                                cb.lastFrameTime = frameTimeMs
                                cb.applyValue(cb.value)
                            } else {
                                cb.lastFrameTime = frameTimeMs
                                val durationScale = FrameCallbackEntry.handler().durationScale
                                val finalFrameCount = 2147483647L
                                // Elapsed time is divided by the duration scale. With lastTime
                                // 1000 and frameTimeMs 1016, a scale of 1 steps 16 ms and a scale
                                // of 2 steps 8 ms. A scale of 0 substitutes 2147483647 ms instead
                                // of dividing by zero.
                                val frameCount =
                                    if (durationScale == 0f) finalFrameCount else ((frameTimeMs - lastTime) / durationScale).toLong()
                                val pushStartValue = cb.skipToEnd
                                val currentValue = cb.minValue
                                val isAtEquilibrium: Boolean
                                // skipToEnd first adopts any pending final position, then jumps to
                                // the final position with zero velocity and counts as equilibrium.
                                if (pushStartValue) {
                                    val mStartValue = cb.pendingPosition
                                    if (mStartValue != Float.MAX_VALUE) {
                                        cb.spring.finalPosition = mStartValue.toDouble()
                                        cb.pendingPosition = Float.MAX_VALUE
                                    }
                                    cb.value = cb.spring.finalPosition.toFloat()
                                    cb.velocity = 0f
                                    cb.skipToEnd = false
                                    isAtEquilibrium = true
                                } else {
                                    // A pending final position splits the step: half the time goes
                                    // toward the old target and half toward the new one. With 17
                                    // ms this is 8 + 8 because of integer division.
                                    if (cb.pendingPosition != Float.MAX_VALUE) {
                                        val result = cb.spring.update(
                                            cb.value,
                                            cb.velocity.toDouble(),
                                            frameCount / 2
                                        )
                                        cb.spring.finalPosition = cb.pendingPosition.toDouble()
                                        cb.pendingPosition = Float.MAX_VALUE
                                        val result2 = cb.spring.update(
                                            result.value,
                                            result.velocity.toDouble(),
                                            frameCount / 2
                                        )
                                        cb.value = result2.value
                                        cb.velocity = result2.velocity
                                    } else {
                                        val result = cb.spring.update(cb.value, cb.velocity.toDouble(), frameCount)
                                        cb.value = result.value
                                        cb.velocity = result.velocity
                                    }
                                    // The value is clamped between minValue and Float.MAX_VALUE
                                    // before the equilibrium test. It is clamped again below so
                                    // that the skipToEnd result is bounded too.
                                    cb.value = Math.max(cb.value, currentValue)
                                    cb.value = Math.min(cb.value, Float.MAX_VALUE)
                                    val currentValue2 = cb.value
                                    val velocity = cb.velocity
                                    val spring = cb.spring
                                    // Equilibrium needs both the speed and the distance to the
                                    // final position to be under their thresholds. The value then
                                    // snaps exactly to the final position and the velocity to 0.
                                    if (Math.abs(velocity) < spring.velocityThreshold &&
                                        Math.abs(currentValue2 - spring.finalPosition.toFloat()) < spring.valueThreshold
                                    ) {
                                        cb.value = cb.spring.finalPosition.toFloat()
                                        cb.velocity = 0f
                                        isAtEquilibrium = true
                                    } else {
                                        isAtEquilibrium = false
                                    }
                                }
                                cb.value = Math.min(cb.value, Float.MAX_VALUE)
                                cb.value = Math.max(cb.value, currentValue)
                                // The value is applied before finish(), so the last frame's value
                                // is also reported.
                                cb.applyValue(cb.value)
                                if (isAtEquilibrium) {
                                    cb.finish()
                                }
                            }
                        }
                    }
                    index++
                }

                // 清理已完成的回调
                if (frameLooper.listDirty) {
                    // Null slots are skipped by the loop above and compacted here only when
                    // listDirty is set. The walk goes back to front so that each removal leaves
                    // the unvisited indices unchanged.
                    for (i in list.indices.reversed()) {
                        if (list[i] == null) list.removeAt(i)
                    }
                    if (list.isEmpty()) {
                        if (Build.VERSION.SDK_INT >= 33) {
                            val holder = frameLooper.durationScaleHolder
                            // On API 33 and up, an empty list also unregisters the duration-scale
                            // listener and clears its holder.
                            ValueAnimator.unregisterDurationScaleChangeListener(holder.value as ValueAnimatorEntry)
                            holder.value = null
                        }
                    }
                    frameLooper.listDirty = false
                }

                // 有待处理回调时提交下一帧
                if (list.size > 0) {
                    // A frame callback is posted only while callbacks remain, so an empty list
                    // ends the frame loop here.
                    val holder = frameLooper.choreographerHolder
                    val frameCallback = ChoreographerCallback(frameLooper.frameRunnable, 0)
                    (holder.value as Choreographer).postFrameCallback(frameCallback)
                }
            }
            // 18: GroupAdminsActivity
            18 -> {
                val a = target as GroupAdminsActivity
                // Kinds 18 through 27 each pass the activity to the run function of the callback
                // named in the branch, and the work happens there.
                RemoveAdminCallback.run(a)
            }
            // 19: GroupAnnouncementActivity
            19 -> {
                val a = target as GroupAnnouncementActivity
                SaveAnnouncementCallback.run(a)
            }
            // 20: MassMessageActivity
            20 -> {
                val a = target as MassMessageActivity
                MassSendCallback.run(a)
            }
            // 21: OrderDispatchMemberSelectActivity
            21 -> {
                val a = target as OrderDispatchMemberSelectActivity
                DispatchSubmitCallback.run(a)
            }
            // 22: OrderSchedulingActivity
            22 -> {
                val a = target as OrderSchedulingActivity
                SchedulingSetupCallback.run(a)
            }
            // 23: RemoveGroupMemberActivity
            23 -> {
                val a = target as RemoveGroupMemberActivity
                RemoveMembersCallback.run(a)
            }
            // 24: EditFriendDescribeActivity
            24 -> {
                val a = target as EditFriendDescribeActivity
                SaveDescribeCallback.run(a)
            }
            // 25: SendFriendRequestActivity
            25 -> {
                val a = target as SendFriendRequestActivity
                SendRequestCallback.run(a)
            }
            // 26: ForgotPasswordVerifyActivity
            26 -> {
                val a = target as ForgotPasswordVerifyActivity
                ForgotPasswordVerifyCallback.run(a)
            }
            // 27: ResetPasswordActivity
            27 -> {
                val a = target as ResetPasswordActivity
                ResetPasswordCallback.run(a)
            }
            // 其余: AccountCancellationActivity
            else -> {
                // Any kind outside 0 to 27, negatives included, reaches this branch.
                val a = target as AccountCancellationActivity
                AccountCancellationActivity.onCancelSuccess(a)
            }
        }
    }
}
