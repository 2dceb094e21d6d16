/*
 * Adapts two unrelated single-argument callbacks into one Function1 type, with the behavior picked
 * by a mode that the chosen constructor fixes. Mode 0 takes a File and posts an ImageLoadTask onto
 * the stored ImageView's queue. Mode 1 takes a Dialog, sets click listeners on two buttons, then
 * records the dialog on MassMessageActivity. The five fields are untyped slots whose meaning
 * depends on mode, so invoke casts each one back to what the matching constructor stored.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.app.Dialog
import android.widget.Button
import android.widget.ImageView
import java.io.File

/**
 * 图片加载回调及对话框按钮绑定Lambda函数
 */
class DialogActionLambda : Function1<Any?, Unit> {

    /**
     * Is 0 or 1, and invoke treats any value other than 0 the same as 1.
     */
    val mode: Int
    val view: Any?
    val label: Any?
    val host: Any?
    val items: Any?
    val selected: Any?

    constructor(view: ImageView, label: String, items: ChatMessageAdapter, host: String, selected: ViewVisibilityAction) {
        this.mode = 0
        this.view = view
        this.label = label
        this.host = host
        this.items = items
        this.selected = selected
    }

    constructor(button: Button, button1: Button, activity: MassMessageActivity, list: ArrayList<String>, set: LinkedHashSet<Int>) {
        this.mode = 1
        this.view = button
        this.label = button1
        this.host = activity
        this.items = list
        this.selected = set
    }

    override fun invoke(o: Any?) {
        when (mode) {
            0 -> {
                val file = o as File
                val callback = selected as ViewVisibilityAction
                val imageHost = items as ChatMessageAdapter
                val imageView = view as ImageView
                imageView.post(
                    ImageLoadTask(imageView, label as String, file, imageHost, host as String, callback)
                )
            }
            else -> {
                val dialog = o as Dialog
                val lambda = GroupDialogClickListener(dialog, 3)
                val button = view as Button
                button.setOnClickListener(lambda)
                val set = selected as LinkedHashSet<Int>
                val list = items as ArrayList<String>
                val massMessageActivity = host as MassMessageActivity
                val onClickListener = ChatClickHandler(1, list, massMessageActivity, dialog, set)
                val button1 = label as Button
                button1.setOnClickListener(onClickListener)
                // Stored only after both listeners are attached, so the activity holds the same
                // dialog those listeners were built around.
                massMessageActivity.selectGroupingDialog = dialog
            }
        }
    }
}
