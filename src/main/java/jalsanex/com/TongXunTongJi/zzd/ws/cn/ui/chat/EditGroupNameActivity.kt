/*
 * Lets the user rename a group chat. onCreate reads the chat id, the current name and the avatar
 * URL list from the launching intent, and initView binds the views and pre-fills the field. The
 * confirm button calls updateGroupName, which trims the input, rejects an empty name, and closes
 * without a request when nothing changed. Otherwise it sends the new name through NetworkManager.
 * On success it returns the name under new_group_name with RESULT_OK; on failure a
 * DispatchRunnable is posted to the main thread.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.widget.GroupAvatarView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class EditGroupNameActivity : BaseActivity() {

    private var chatId: Int = 0
    private var currentGroupName: String = ""
    private lateinit var etGroupName: EditText
    private lateinit var btnConfirm: Button
    private lateinit var groupAvatar: GroupAvatarView

    companion object {
        private const val EXTRA_CHAT_ID = "chat_id"
        private const val EXTRA_GROUP_NAME = "group_name"
        private const val EXTRA_AVATAR_URLS = "avatar_urls"
    }

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_group_name)

        val root = findViewById<View>(R.id.root_layout)
        applySystemBarInsets(root, applyBottom = true)

        // Missing extras fall back to 0, an empty name and an empty avatar list, so later steps
        // never see null.
        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        currentGroupName = intent.getStringExtra(EXTRA_GROUP_NAME) ?: ""
        val avatarUrls = intent.getStringArrayListExtra(EXTRA_AVATAR_URLS) ?: ArrayList()

        initView(avatarUrls)
    }

    private fun initView(avatarUrls: List<String>) {
        // 设置标题
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "修改群聊名称"

        // 返回按钮
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }

        groupAvatar = findViewById(R.id.group_avatar)
        etGroupName = findViewById(R.id.et_group_name)
        btnConfirm = findViewById(R.id.btn_confirm)

        // 设置群头像
        groupAvatar.setAvatars(avatarUrls)

        // 预填充当前群名称
        etGroupName.setText(currentGroupName)
        // Puts the cursor after the pre-filled text, for example at index 4 for a four-character
        // name, or at 0 when the name is empty.
        etGroupName.setSelection(currentGroupName.length)

        // 确定按钮
        btnConfirm.setOnClickListener { updateGroupName() }
    }

    fun updateGroupName() {
        // Trimming runs before both checks, so a field of only spaces counts as empty, and '  Team
        // ' matches a current name of 'Team' and counts as unchanged.
        val newGroupName = etGroupName.text.toString().trim()

        // 验证名称不能为空
        if (newGroupName.isEmpty()) {
            ToastUtils.showText(this, "群名称不能为空")
            return
        }

        // 如果名称没有改变，直接返回
        if (newGroupName == currentGroupName) {
            ToastUtils.showText(this, "群名称未修改")
            // No result is set before closing, so the caller gets the default cancelled result and
            // keeps its old name.
            finish()
            return
        }

        ToastUtils.showText(this, "正在修改...")

        NetworkManager.updateGroupName(chatId, newGroupName, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                // The toast, setResult and finish below touch the UI, so they are posted to the
                // main thread whatever thread the callback runs on.
                runOnUiThread {
                    // 记录成功日志
                    AppLogger.d("A1a1",
                        "EditGroupNameActivity: 修改群名称成功, chatId=$chatId, 旧名称='$currentGroupName', 新名称='$newGroupName'")
                    AppLogger.d("A1a1", "EditGroupNameActivity: 服务器返回数据='$data'")

                    ToastUtils.showSuccess(this@EditGroupNameActivity, "修改成功")

                    // 返回新的群名称
                    val resultIntent = Intent()
                    resultIntent.putExtra(
                        "new_group_name",
                        newGroupName
                    )
                    setResult(RESULT_OK, resultIntent)
                    finish()
                }
            }

            override fun onError(error: String) {
                runOnUiThread(DispatchRunnable(13, error, this@EditGroupNameActivity))
            }
        })
    }

    /**
     * Internal rather than private, so other code in the module can report a failure here. The
     * screen stays open so the user can edit and retry.
     */
    internal fun handleError(error: String) {
        // 记录错误日志
        AppLogger.e("A1a1", "EditGroupNameActivity: 修改群名称失败: $error")

        ToastUtils.showText(this, "修改失败: $error")
    }
}
