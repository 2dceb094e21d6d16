/*
 * Lets a logged-in user set a new password. The new and confirm fields are watched, and tapping
 * complete checks the length and that both fields match. It then sends the password through
 * NetworkManager. On success the user is logged out and the login screen replaces the whole task;
 * on error the callback's message is shown. Callback bodies wrap all UI work in runOnUiThread so
 * it runs on the main thread. initViews must bind the lateinit views before setupListeners uses
 * them.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.LoginActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class ChangePasswordActivity : BaseActivity() {
    lateinit var etNewPassword: EditText
    lateinit var etConfirmPassword: EditText
    lateinit var tvComplete: TextView
    
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        initViews()
        setupListeners()
    }
    
    private fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "修改密码"
        // The back arrow is hidden, so this screen is left only through the cancel text, which
        // finishes without saving anything.
        findViewById<android.view.View>(R.id.iv_back).visibility = android.view.View.GONE
        val tvCancel = findViewById<TextView>(R.id.tv_cancel)
        tvCancel.text = "取消"
        tvCancel.visibility = android.view.View.VISIBLE
        tvCancel.setOnClickListener { finish() }
        
        tvComplete = findViewById(R.id.tv_complete)
        tvComplete.text = "完成"
        tvComplete.visibility = android.view.View.VISIBLE
        
        etNewPassword = findViewById(R.id.et_new_password)
        etConfirmPassword = findViewById(R.id.et_confirm_password)
    }
    
    /**
     * Must run after initViews, because every view it touches is a lateinit field; reversing the
     * order throws UninitializedPropertyAccessException.
     */
    private fun setupListeners() {
        tvComplete.setOnClickListener { onCompleteClicked() }
        
        // 输入框变化监听
        etNewPassword.doAfterTextChanged { updateCompleteState() }
        etConfirmPassword.doAfterTextChanged { updateCompleteState() }
    }

    fun onCompleteClicked() {
            val newPassword = etNewPassword.text.toString()
            val confirmPassword = etConfirmPassword.text.toString()
            
            // Length is counted in chars: "12345" is rejected and "123456" passes. No other rule
            // on the password's content is checked.
            if (newPassword.length < 6) {
                ToastUtils.showText(this, "密码长度至少6位")
                return
            }
            if (newPassword != confirmPassword) {
                ToastUtils.showText(this, "两次输入的密码不一致")
                return
            }
            updatePassword(newPassword)
    }

    /**
     * Both fields are read from the views, so a change in either field re-checks both. Submit stays
     * disabled until both fields are non-empty; the passwords are not compared here.
     */
    fun updateCompleteState() {
        val newPwd = etNewPassword.text.toString()
        val confirmPwd = etConfirmPassword.text.toString()
        val canSubmit = newPwd.isNotEmpty() && confirmPwd.isNotEmpty()
        tvComplete.isEnabled = canSubmit
        // 0xFF999999 is an ARGB literal (opaque grey) that exceeds Int.MAX_VALUE as a Long, so
        // toInt() is needed to get the signed color int setTextColor expects.
        tvComplete.setTextColor(if (canSubmit) getColor(R.color.blue_06) else 0xFF999999.toInt())
    }
    
    private fun updatePassword(newPassword: String) {
        NetworkManager.updatePassword(newPassword, object : NetworkManager.Callback<String> {
            override fun onSuccess(data: String) {
                runOnUiThread {
                    ToastUtils.showSuccess(this@ChangePasswordActivity, "修改成功，请重新登录")
                    // 退出登录，返回登录页（清除所有 Activity 栈）
                    UserManager.logout()
                    val intent = Intent(this@ChangePasswordActivity, LoginActivity::class.java).apply {
                        // NEW_TASK together with CLEAR_TASK removes every activity in the task
                        // before LoginActivity starts, so back cannot return to this screen or any
                        // other logged-in page.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                    startActivity(intent)
                }
            }
            
            // The error string from NetworkManager is shown as is; both fields keep their text so
            // the user can tap complete again.
            override fun onError(error: String) {
                runOnUiThread {
                    ToastUtils.showText(this@ChangePasswordActivity, error)
                }
            }
        })
    }
}
