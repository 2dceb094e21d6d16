/*
 * Screen for sending a friend request to one user. onCreate reads the target id and add source
 * from the intent and prefills a greeting, then a tap sends the trimmed texts through
 * NetworkManager.addFriend. The callback switches back to the UI thread. On success it finishes
 * with RESULT_OK, and on error it shows a toast. showLoading is paired with hideLoading in both
 * outcomes, so the loading state ends whichever way the request goes.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.getTrimmedText
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class SendFriendRequestActivity : BaseActivity() {

    /**
     * Set from the intent in onCreate; without extras userId stays 0 and addSource stays 1.
     */
    private var userId = 0
    private var userName = ""
    private var addSource = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_friend_request)

        findViewById<TextView>(R.id.tvTitle).text = "申请添加好友"
        findViewById<android.widget.ImageView>(R.id.ivBack).setOnClickListener { finish() }

        userId = intent.getIntExtra("user_id", 0)
        userName = intent.getStringExtra("user_name") ?: ""
        addSource = intent.getIntExtra("add_source", 1)

        val etRemark = findViewById<EditText>(R.id.etRemark)
        val etReason = findViewById<EditText>(R.id.etReason)
        val btnSend = findViewById<Button>(R.id.btnSend)

        val currentUserName = UserManager.name ?: ""
        // A null or blank current user name drops the name from the greeting.
        val prefilledMessage = if (currentUserName.isNotBlank()) {
            "我是用户${currentUserName}~"
        } else {
            "我是用户~"
        }
        etRemark.setText(prefilledMessage)
        etReason.setText("")

        // The listener passes the fields and this activity to the static onSendClick, which calls
        // back into sendRequest.
        btnSend.setOnClickListener { onSendClick(etRemark, etReason, this, it) }
    }

    private fun sendRequest(message: String, remark: String) {
        showLoading()

        NetworkManager.addFriend(
            userId,
            addSource,
            remark,
            message,
            object : NetworkManager.Callback<Any> {
                override fun onSuccess(data: Any) {
                    // Network callbacks may arrive off the main thread, so view and toast work is
                    // posted to the UI thread.
                    runOnUiThread { handleSuccess(this@SendFriendRequestActivity) }
                }

                override fun onError(error: String) {
                    runOnUiThread { handleError(this@SendFriendRequestActivity, error) }
                }
            }
        )
    }

    private fun handleSuccess(activity: SendFriendRequestActivity) {
        activity.hideLoading()
        ToastUtils.showSuccess(activity, "添加好友申请成功")
        // The result is set before finish so the calling screen receives RESULT_OK.
        activity.setResult(RESULT_OK)
        activity.finish()
    }

    private fun handleError(activity: SendFriendRequestActivity, error: String) {
        activity.hideLoading()
        // Duplicate-request errors get a warning instead of the raw error text
        when {
            // Any error text that contains one of these three substrings shows the fixed warning.
            // For example, an error containing "已发送" never shows its raw text.
            error.contains("重复") || error.contains("已添加") || error.contains("已发送") -> {
                ToastUtils.showWarning(activity, "请勿重复添加")
            }
            else -> {
                ToastUtils.showError(activity, error)
            }
        }
    }

    companion object {
        /**
         * Exposed as a static method for callers outside Kotlin.
         */
        @JvmStatic
        fun onSendClick(etRemark: android.widget.EditText, etReason: android.widget.EditText, activity: SendFriendRequestActivity, v: android.view.View) {
            with(activity) {
                // etRemark's trimmed text is sent as the request message, and etReason's as the
                // remark argument.
                val message = etRemark.getTrimmedText()
                val remark = etReason.getTrimmedText()
                sendRequest(message, remark)
            }
        }
    }
}
