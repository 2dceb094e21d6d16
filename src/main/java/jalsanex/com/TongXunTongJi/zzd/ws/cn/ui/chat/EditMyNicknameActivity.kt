/*
 * Lets the user set their own nickname inside a group chat, shown next to their account avatar.
 * initView passes UserManager.avatar to OssUrlSigner.resolveUrl with a NicknameResultHandler that
 * holds this activity and the medium avatar size in pixels, or shows the default avatar when none
 * is stored. updateNickname trims the input and closes without a request when it is unchanged.
 * Otherwise it sends the chat id and nickname through NetworkManager.updateUserRemarkName. Each
 * callback posts an EditMyNicknameTask to the main thread.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUrlSigner
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class EditMyNicknameActivity : BaseActivity() {

    private var chatId: Int = 0
    private var currentNickname: String = ""
    /**
     * Unlike the other views this one is not private, so code outside the class can reach it. It
     * is assigned before the avatar lookup starts.
     */
    lateinit var ivUserAvatar: ImageView
    private lateinit var etNickname: EditText
    private lateinit var btnConfirm: Button

    companion object {
        private const val EXTRA_CHAT_ID = "chat_id"
        private const val EXTRA_MY_NICKNAME = "my_nickname"
    }

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_my_nickname)

        val root = findViewById<View>(R.id.root_layout)
        applySystemBarInsets(root, applyBottom = true)

        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        currentNickname = intent.getStringExtra(EXTRA_MY_NICKNAME) ?: ""
        initView()
    }

    private fun initView() {
        // 设置标题
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "我在群里的昵称"

        // 返回按钮
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }

        ivUserAvatar = findViewById(R.id.iv_user_avatar)

        etNickname = findViewById(R.id.et_nickname)
        btnConfirm = findViewById(R.id.btn_confirm)

        // 设置用户头像
        val userAvatar = UserManager.avatar
        // A null or an empty avatar both take the default-image branch, so resolveUrl only
        // receives a non-empty string.
        if (!userAvatar.isNullOrEmpty()) {
            // The medium avatar dimension converted to pixels for the current screen density.
            val sizePx = resources.getDimensionPixelSize(R.dimen.avatar_size_medium)
            OssUrlSigner.resolveUrl(this, userAvatar,
                callback = NicknameResultHandler(this, sizePx))
        } else {
            ivUserAvatar.setImageResource(
                R.drawable.ic_default_avatar
            )
        }

        // 预填充当前昵称
        etNickname.setText(currentNickname)
        etNickname.setSelection(currentNickname.length)

        // 确定按钮
        btnConfirm.setOnClickListener { updateNickname() }
    }

    fun updateNickname() {
        val newNickname = etNickname.text.toString().trim()

        // 如果昵称没有改变，直接返回
        if (newNickname == currentNickname) {
            ToastUtils.showText(this, "昵称未修改")
            finish()
            return
        }


        ToastUtils.showText(this, "正在修改...")

        NetworkManager.updateUserRemarkName(
            chatId,
            newNickname,
            object : NetworkManager.Callback<Any> {

                override fun onSuccess(data: Any) {
                    // The activity comes first with the nickname on success, and the error comes
                    // first on failure.
                    runOnUiThread(EditMyNicknameTask(this@EditMyNicknameActivity, newNickname))
                }

                override fun onError(error: String) {
                    runOnUiThread(EditMyNicknameTask(error, this@EditMyNicknameActivity))
                }
            })
    }

    /**
     * Sets RESULT_OK with new_nickname before finish, so the caller can read the new value.
     */
    fun onNicknameUpdated(newNickname: String) {
        // 记录成功日志
        AppLogger.d("A1a1",
            "EditMyNicknameActivity: 修改昵称成功, chatId=$chatId, 旧昵称='$currentNickname', 新昵称='$newNickname'")

        ToastUtils.showSuccess(this, "修改成功")

        val resultIntent = Intent()
        resultIntent.putExtra(
            "new_nickname",
            newNickname
        )
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Keeps the screen open so the user can edit and confirm again.
     */
    fun onNicknameUpdateError(error: String) {
        AppLogger.e("A1a1", "EditMyNicknameActivity: 修改昵称失败: $error")
        ToastUtils.showText(this, "修改失败: $error")
    }
}
