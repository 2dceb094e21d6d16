/*
 * Runs one of many small UI actions, chosen by an integer kind, on a target and an argument that
 * each branch casts to the types it expects. Most branches touch views, toasts, Glide or
 * activities. The instance holds no state beyond its three fields. If a kind is paired with the
 * wrong objects, the cast fails with a ClassCastException only when run() executes. Any kind not
 * listed, including negatives or values above 28, falls into the final branch and is treated as
 * GroupInfoActivity with a member list.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.view.View
import androidx.core.animation.doOnEnd
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.CreateChatResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.CreateGroupData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ComplaintType
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGrouping
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupInGrouping
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupMember
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref
import okhttp3.Response

/**
 * The target and argument are untyped so one class can serve every branch. Their roles are not
 * fixed: kinds 6, 13, 17 and 18 take the activity from argument rather than target.
 */
class DispatchRunnable(val kind: Int, val target: Any, val argument: Any) : Runnable {
    override fun run() {
        val owner = target
        val value = argument
        when (kind) {
            0 -> (owner as ChatHistoryMediaActivity).applyDisplayItems(value as List<Any>)
            1 -> {
                val holder = owner as MediaViewHolder
                // Kind 1 loads any Glide-loadable argument into the holder's thumbnail as a
                // Drawable, center-cropped to fill the view.
                val requestOptions = com.bumptech.glide.request.RequestOptions().transform(com.bumptech.glide.load.resource.bitmap.CenterCrop())
                com.bumptech.glide.Glide.with(holder.thumbnail).`as`(Drawable::class.java).load(value).apply(requestOptions).into(holder.thumbnail)
            }
            2 -> {
                // Kind 2 counts down from 0x33 to 0 over 800 ms. Each step shifts the value into
                // the top (alpha) byte and ORs in 0x7AFF, so 0x33 gives 0x33007AFF and the last
                // step is fully transparent.
                val animator = ValueAnimator.ofInt(0x33, 0)
                animator.duration = 800L
                val view = owner as View
                // The flash of AnimatorUpdateDispatcher kind 7; the end restores the saved background.
                animator.addUpdateListener { view.setBackgroundColor((it.animatedValue as Int) shl 24 or 0x7AFF) }
                animator.doOnEnd { view.background = value as Drawable }
                animator.start()
            }
            3 -> ChatRoomActivity.onLocalMessageInserted(owner as ChatRoomActivity, (value as LocalMessage))
            // Kind 4 builds a new CreateChatSessionCallback around the activity only to call
            // applyCreatedSession with the response.
            4 -> CreateChatSessionCallback(owner as ChatRoomActivity).applyCreatedSession(value as CreateChatResponse)
            5 -> ToastUtils.showText(owner as ChatRoomActivity, "下载失败: " + (value as Response).code)
            // Kind 6 reads the list from the Ref.ObjectRef when run() executes, not when the
            // runnable was built. Whatever was stored in element by then is what gets shown.
            6 -> RefreshFromNetworkCallback(value as ChatRoomActivity, false).showMessages((owner as Ref.ObjectRef<*>).element as List<UiChatMessage>)
            7 -> (owner as ComplaintActivity).showComplaintTypes(value as List<ComplaintType>)
            8 -> (owner as ComplaintActivity).showLoadMessage(value as String)
            9 -> (owner as ComplaintFormActivity).showSubmitMessage(value as String)
            10 -> (owner as DocPreviewActivity).showHttpError(value as Response)
            11 -> (owner as DocPreviewActivity).showDownloadError(value as Exception)
            // Kind 12 first tries ACTION_VIEW with a MIME type derived from the activity's
            // fileName. If that throws, for example because no app matches the type, it retries
            // with the bare URI. A toast is shown only when both attempts throw.
            12 -> {
                val activity = owner as DocPreviewActivity
                val url = value as String
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    val uri = Uri.parse(url)
                    intent.setDataAndType(uri, activity.getMimeType(activity.fileName))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    try {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e2: Exception) {
                        ToastUtils.showText(activity, "没有可用的应用打开此文件")
                    }
                }
            }
            // In kind 13 the roles are reversed: the error string is the target and the activity
            // is the argument.
            13 -> (value as EditGroupNameActivity).handleError(owner as String)
            14 -> {
                val file = value as File
                val activity = owner as ForwardDetailActivity
                ToastUtils.showSuccess(activity, "已保存到: ${file.absolutePath}")
                // Asks the media scanner to index the saved path so other apps can find it; no
                // completion callback is passed.
                MediaScannerConnection.scanFile(activity, arrayOf(file.absolutePath), null, null)
            }
            // Kinds 15 and 16 both report a failed download. Kind 15 shows the HTTP status code;
            // kind 16 shows the exception message, which may print as null.
            15 -> ToastUtils.showText(owner as ForwardDetailActivity, "下载失败: " + (value as Response).code)
            16 -> ToastUtils.showText(owner as ForwardDetailActivity, "下载失败: " + (value as Exception).message)
            17 -> {
                // Kind 17 wraps the single URL string in a one-item list and opens the preview at
                // index 0.
                val items = arrayListOf(PreviewMedia(0L, owner as String, false, null))
                MediaPreviewLauncher.startPreview(value as ForwardDetailActivity, 0, items)
            }
            // Kind 18 also takes the activity as argument and the created group data as target.
            18 -> (value as ForwardSelectChatActivity).onGroupCreated(owner as CreateGroupData)
            19 -> (owner as ForwardSelectChatActivity).showCreateError(value as String)
            20 -> {
                val holder = owner as MemberViewHolder3
                // Kind 20 uses the same drawable id for both the placeholder and the error image,
                // so a failed load looks the same as one still in progress.
                com.bumptech.glide.Glide.with(holder.itemView.context).load(value as String).placeholder(2131230862).error(2131230862).into(holder.imageView)
            }
            21 -> (owner as GroupAdminsActivity).onAdminsAdded(value as IntArray)
            22 -> (owner as GroupAdminsActivity).showAdmins(value as List<GroupMember>)
            23 -> (owner as GroupAnnouncementActivity).showSaveResult(value as String)
            24 -> (owner as GroupChatActivity).applySenderInfoToItems(value as Map<Int, Pair<String?, String?>>)
            25 -> (owner as GroupChatActivity).buildSenderInfo(value as ArrayList<UiChatMessage>)
            26 -> ToastUtils.showText(owner as GroupChatActivity, value as String)
            27 -> (owner as GroupGroupingDetailActivity).applyGroupList(value as List<GroupInGrouping>)
            28 -> (owner as GroupGroupingListActivity).applyGroupings(value as List<GroupGrouping>)
            else -> (owner as GroupInfoActivity).showGroupMembers(value as List<GroupMember>)
        }
    }
}
