/*
 * Handles the last step of password recovery. The screen reads a reset token and a phone number
 * from its intent and closes at once if either is missing. Otherwise the user types a new password
 * twice, and each field has its own visibility toggle. Submitting checks length and equality
 * locally, then sends the token and password through NetworkManager. Both callbacks run on the UI
 * thread: an error toasts the server message, and success shows a dialog that cannot be cancelled
 * and whose confirm action returns to LoginActivity.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.jvm.internal.Ref
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class ResetPasswordActivity : BaseActivity() {

    companion object {
        const val EXTRA_TOKEN = "extra_token"
        const val EXTRA_PHONE = "extra_phone"

        /**
         * Static entry point that forwards to the activity's instance submitNewPassword with the
         * same fields and token.
         */
        @JvmStatic
        fun submitNewPassword(etNewPassword: EditText, etConfirmPassword: EditText, activity: ResetPasswordActivity, resetToken: String, v: View) =
            activity.submitNewPassword(etNewPassword, etConfirmPassword, resetToken)

        /**
         * The flag lives in a Ref.BooleanRef so its value survives between clicks on the same
         * toggle. The flag starts false, so the first click reveals the text with the open-eye
         * icon, and the next click masks it again with the closed-eye icon.
         */
        fun togglePasswordVisibility(flag: Ref.BooleanRef, input: EditText, toggle: ImageView) {
            flag.element = !flag.element
            if (flag.element) {
                input.transformationMethod = HideReturnsTransformationMethod.getInstance()
                toggle.setImageResource(R.drawable.ic_eye_open)
            } else {
                input.transformationMethod = PasswordTransformationMethod.getInstance()
                toggle.setImageResource(R.drawable.ic_close_eye)
            }
            // Places the cursor after the last character, so typing after a toggle continues at
            // the end of the existing text.
            input.setSelection(input.text.length)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_reset_password)

        val resetToken = intent.getStringExtra(EXTRA_TOKEN)
        val phone = intent.getStringExtra(EXTRA_PHONE)

        // Both extras are required; a null or empty value for either shows an error toast and
        // finishes before any view is wired, so nothing below runs.
        if (resetToken.isNullOrEmpty() || phone.isNullOrEmpty()) {
            ToastUtils.showText(this, "参数错误")
            finish()
            return
        }

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(0, systemBars.top, 0, 0) // 仅顶部留白
            insets
        }

        findViewById<TextView>(R.id.tvHeaderTitle).text = "找回密码"
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }

        // 绑定新密码输入框
        val etNewPassword = findViewById<EditText>(R.id.etNewPassword)
        val etConfirmPassword = findViewById<EditText>(R.id.etConfirmPassword)
        val btnResetPassword = findViewById<android.widget.Button>(R.id.btnResetPassword) // 这是布局里的Button

        findViewById<TextView>(R.id.tvHeaderTitle).text = "找回密码"
        findViewById<TextView>(R.id.tvSubtitle).text = "设置新密码"
        findViewById<TextView>(R.id.tvRule).text = "请设置6位以上的新密码"
        etNewPassword.hint = "请输入新密码"
        etConfirmPassword.hint = "请确认新密码"
        btnResetPassword.text = "重置密码"

        val ivTogglePassword = findViewById<ImageView>(R.id.ivTogglePassword)
        // Each toggle gets its own new BooleanRef, so revealing one field never changes the other.
        ivTogglePassword.setOnClickListener(ResetPasswordClickListener(Ref.BooleanRef(), etNewPassword, ivTogglePassword, 1))

        // 确认密码框的切换按钮
        val ivToggleConfirm = findViewById<ImageView>(R.id.ivToggleConfirm)
        ivToggleConfirm.setOnClickListener(ResetPasswordClickListener(Ref.BooleanRef(), etConfirmPassword, ivToggleConfirm, 0))
        // 布局内Button点击事件
        btnResetPassword.setOnClickListener { submitNewPassword(etNewPassword, etConfirmPassword, resetToken) }
    }

    /**
     * Checks run in order, length first and then match, and the first failure returns before any
     * network call. For example, "12345" fails on length, and "123456" confirmed as "123457" fails
     * on mismatch.
     */
    internal fun submitNewPassword(etNewPassword: EditText, etConfirmPassword: EditText, resetToken: String) {
        val password = etNewPassword.text.toString()
        val confirmPassword = etConfirmPassword.text.toString()

        // A password of exactly 6 characters passes this check, because only lengths 0 to 5 are
        // rejected.
        if (password.length < 6) {
            ToastUtils.showText(this, "密码长度需大于6位")
            return
        }
        if (password != confirmPassword) {
            ToastUtils.showText(this, "两次输入的密码不一致")
            return
        }

        // 调用忘记密码-设置新密码接口
        NetworkManager.forgetPasswordUpdatePassword(resetToken, password, object : NetworkManager.Callback<String> {
            // Both outcomes go through runOnUiThread before showing a dialog or toast, because
            // those UI calls must run on the main thread.
            override fun onSuccess(data: String) {
                runOnUiThread {
                    showLoginExpiredDialog()
                }
            }
            override fun onError(message: String) {
                runOnUiThread {
                    ToastUtils.showText(this@ResetPasswordActivity, message)
                }
            }
        })
    }

    /**
     * There is no cancel text and the dialog cannot be cancelled. Navigation to login happens only
     * in onConfirm.
     */
    private fun showLoginExpiredDialog() {
        SkyDialogs.showIosConfirm(
            activity = this,
            title = "需要重新登录",
            message = "登录信息过期或账号在别处登录",
            cancelText = "",
            confirmText = "确定",
            confirmTextColorRes = R.color.app_theme_color,
            cancelable = false,
            key = "login_expired",
            onConfirm = {
                val intent = Intent(this, LoginActivity::class.java).apply {
                    // If a LoginActivity already exists in the task, CLEAR_TOP removes the
                    // activities above it; finish() then also closes this screen.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                startActivity(intent)
                finish()
            }
        )
    }
}
