package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.app.Activity
import app.click.ActionClickListener
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager

/**
 * Bottom sheet with the full group announcement. It loads the publisher row, marks the notice
 * read (then runs onMarkedRead on the UI thread), and offers copy and close.
 */
object AnnouncementDetailSheet {

    fun show(context: Context, chatId: Int, announcement: String, onMarkedRead: (() -> Unit)?) {
        val activity = context as Activity
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_announcement_detail, null)
        val dialog = BottomSheetDialog(context)
        dialog.setContentView(view)

        view.findViewById<TextView>(R.id.tv_announcement_content).text = announcement
        val llPublisherInfo = view.findViewById<LinearLayout>(R.id.ll_publisher_info)
        val tvPublisherName = view.findViewById<TextView>(R.id.tv_publisher_name)
        val tvPublishTime = view.findViewById<TextView>(R.id.tv_publish_time)
        val ivPublisherAvatar = view.findViewById<ImageView>(R.id.iv_publisher_avatar)
        // The publisher row stays hidden until the notice details arrive with a name.
        llPublisherInfo.visibility = View.GONE

        // Copies the text and closes the sheet (ActionClickListener kind 1; the host is the group chat).
        view.findViewById<View>(R.id.btn_copy).setOnClickListener(ActionClickListener(activity, announcement, dialog, 1))
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }

        NetworkManager.getGroupNotice(chatId, AnnouncementPublisherCallback(activity, llPublisherInfo, tvPublisherName, tvPublishTime, ivPublisherAvatar))
        NetworkManager.markNoticeRead(chatId, AnnouncementReadCallback(activity, onMarkedRead))
        dialog.show()
    }
}
