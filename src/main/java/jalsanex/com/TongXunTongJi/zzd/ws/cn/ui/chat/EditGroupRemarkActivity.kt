/*
 * Lets the user edit a group chat's remark, using the same intent and view setup as the group
 * rename screen but with no empty-input check. updateGroupRemark trims the input and closes
 * without a request when it matches the current remark. Otherwise it sends the remark through
 * NetworkManager.updateGroupRemarkName. Each callback posts an EditGroupRemarkTask to the main
 * thread. onRemarkUpdated returns the remark under new_group_remark with RESULT_OK and closes,
 * while onRemarkUpdateError logs the error and shows it to the user.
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

class EditGroupRemarkActivity : BaseActivity() {

    private var chatId: Int = 0
    private var currentGroupRemark: String = ""
    private lateinit var etGroupRemark: EditText
    private lateinit var btnConfirm: Button
    private lateinit var groupAvatar: GroupAvatarView

    companion object {
        private const val EXTRA_CHAT_ID = "chat_id"
        private const val EXTRA_GROUP_REMARK = "group_remark"
        private const val EXTRA_AVATAR_URLS = "avatar_urls"
    }

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_group_remark)

        val root = findViewById<View>(R.id.root_layout)
        applySystemBarInsets(root, applyBottom = true)

        // Missing extras fall back to 0, an empty remark and an empty avatar list.
        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        currentGroupRemark = intent.getStringExtra(EXTRA_GROUP_REMARK) ?: ""
        val avatarUrls = intent.getStringArrayListExtra(EXTRA_AVATAR_URLS) ?: ArrayList()

        initView(avatarUrls)
    }

    private fun initView(avatarUrls: List<String>) {
        // 设置标题
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "修改群聊备注"

        // 返回按钮
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }

        groupAvatar = findViewById(R.id.group_avatar)
        etGroupRemark = findViewById(R.id.et_group_remark)
        btnConfirm = findViewById(R.id.btn_confirm)

        // 设置群头像
        groupAvatar.setAvatars(avatarUrls)

        // 预填充当前群备注
        etGroupRemark.setText(currentGroupRemark)
        etGroupRemark.setSelection(currentGroupRemark.length)

        // 确定按钮
        btnConfirm.setOnClickListener { updateGroupRemark() }
    }

    fun updateGroupRemark() {
        val newGroupRemark = etGroupRemark.text.toString().trim()

        // 如果备注没有改变，直接返回
        if (newGroupRemark == currentGroupRemark) {
            ToastUtils.showText(this, "备注未修改")
            // No result is set here, so the caller gets the default cancelled result.
            finish()
            return
        }

        ToastUtils.showText(this, "正在修改...")

        NetworkManager.updateGroupRemarkName(
            chatId,
            newGroupRemark,
            object : NetworkManager.Callback<Any> {
                override fun onSuccess(data: Any) {
                    // The two EditGroupRemarkTask constructors differ by argument order: the
                    // activity comes first with the new remark here, and the error comes first in
                    // onError.
                    runOnUiThread(EditGroupRemarkTask(this@EditGroupRemarkActivity, newGroupRemark))
                }

                override fun onError(error: String) {
                    runOnUiThread(EditGroupRemarkTask(error, this@EditGroupRemarkActivity))
                }
            })
    }

    /**
     * Public so code outside the class can call it. It sets RESULT_OK before finish so the caller
     * can read new_group_remark.
     */
    fun onRemarkUpdated(newGroupRemark: String) {
        // 记录成功日志
        AppLogger.d("A1a1",
            "EditGroupRemarkActivity: 修改群备注成功, chatId=$chatId, 旧备注='$currentGroupRemark', 新备注='$newGroupRemark'")
        ToastUtils.showSuccess(this, "修改成功")

        // 返回新的群备注
        val resultIntent = Intent()
        resultIntent.putExtra(
            "new_group_remark",
            newGroupRemark
        )
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Leaves the screen open with the edited text so the user can try again.
     */
    fun onRemarkUpdateError(error: String) {
        // 记录错误日志
        AppLogger.e("A1a1", "EditGroupRemarkActivity: 修改群备注失败: $error")

        ToastUtils.showText(this, "修改失败: $error")
    }
}
