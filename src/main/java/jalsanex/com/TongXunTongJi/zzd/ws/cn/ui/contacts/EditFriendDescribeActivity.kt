/*
 * Lets the user edit a friend's description and send it to the server. onCreate reads the user id
 * and current text from the launching intent and fills the editor. Save runs onSave, which sends
 * the trimmed text through NetworkManager. Both callbacks switch to the UI thread before touching
 * views, and each hides the loading indicator shown before the request. Success returns the text
 * with RESULT_OK and closes after 600 ms. An error shows a dialog and leaves the screen open.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.getTrimmedText
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class EditFriendDescribeActivity : BaseActivity() {

    companion object {
        const val EXTRA_USER_ID = "user_id"
        const val EXTRA_ORIGIN_DESCRIBE = "origin_describe"
        const val EXTRA_RESULT_DESCRIBE = "result_describe"
    }

    /**
     * Zero means no id was passed; onSave refuses any value at or below zero before calling the
     * network.
     */
    private var userId: Int = 0

    private lateinit var etDescribe: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_friend_describe)

        userId = intent.getIntExtra(EXTRA_USER_ID, 0)
        val originDescribe = intent.getStringExtra(EXTRA_ORIGIN_DESCRIBE) ?: ""

        findViewById<TextView>(R.id.tvTitle).text = "描述"

        val btnBack = findViewById<ImageView>(R.id.ivBack)
        btnBack.setOnClickListener { finish() }

        // 保存按钮：点击触发保存
        val tvAction = findViewById<TextView>(R.id.tvTitleAction)
        tvAction.text = "保存"
        tvAction.visibility = View.VISIBLE
        tvAction.setOnClickListener { onSave() }

        etDescribe = findViewById(R.id.etDescribe)
        etDescribe.setText(originDescribe)
        // Puts the cursor after the existing text so typing continues at the end.
        etDescribe.setSelection(etDescribe.text.length)
    }

    fun onSave() {
        val newDescribe = etDescribe.getTrimmedText()

        if (userId <= 0) {
            ToastUtils.showText(this, "参数错误")
            return
        }

        showLoading()

        // 调用网络接口更新 describe
        NetworkManager.updateFriendDescribe(userId, newDescribe, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                // The callback may run off the main thread, so all view and dialog work is posted
                // to the UI thread.
                runOnUiThread { onSaveSuccess(newDescribe) }
            }

            override fun onError(error: String) {
                runOnUiThread { onSaveError(error) }
            }
        })
    }

    fun onSaveSuccess(newDescribe: String) {
        hideLoading()
        // The result reuses the launching intent, so the caller gets back the original extras
        // along with the new description.
        val result = intent
        result.putExtra(EXTRA_RESULT_DESCRIBE, newDescribe)
        setResult(RESULT_OK, result)
        showSuccessDialog("修改成功")
        // The delay keeps the success dialog visible briefly. The finish is posted on the edit
        // field rather than called at once.
        etDescribe.postDelayed({ finish() }, 600)
    }

    fun onSaveError(error: String) {
        hideLoading()
        SkyDialogs.showIosConfirm(this, "提示", error, "", "知道了", 2131099782, false, "edit_friend_describe_error", null, {})
    }

}
