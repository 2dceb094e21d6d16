/*
 * Sets a first login password for a verified phone and then signs in with it. onCreate reads the
 * phone and token extras and closes the screen if either is missing or empty. It then wires the
 * confirm button, whose click checks the length, the character categories and that both fields
 * match before calling registerBindPassword. On success, performPasswordLogin calls passwordLogin,
 * stores the session in UserManager, requests a push token and opens MainActivity. Each network
 * callback switches back to the UI thread; error messages go to SetPasswordStringTask with 0 after
 * a failed bind and 1 after a failed login.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.LoginData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.RegisterBindPasswordResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.main.MainActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import app.push.hms.HmsPushHelper

/**
 * Sets the first login password after verification, then logs in with it automatically.
 */
class SetPasswordActivity : AppCompatActivity() {

    /**
     * Callers must put the phone and token under these keys. They hold the same strings as
     * ResetPasswordActivity's keys.
     */
    companion object {
        const val EXTRA_TOKEN = "extra_token"
        const val EXTRA_PHONE = "extra_phone"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_set_password)

        // 1. 获取传递过来的参数
        val phone = intent.getStringExtra(EXTRA_PHONE)
        // Both values are local vals, so after the guard below the click closure can use them as
        // non-null Strings.
        val token = intent.getStringExtra(EXTRA_TOKEN)

        // 校验参数是否存在，防止空指针
        if (phone.isNullOrEmpty() || token.isNullOrEmpty()) {
            ToastUtils.showText(this, "参数错误")
            finish()
            return
        }

        // 2. 适配系统顶部刘海屏状态栏
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(0, systemBars.top, 0, 0)
            insets
        }

        // 3. 绑定控件
        findViewById<TextView>(R.id.tvHeaderTitle).text = "设置登录密码"
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }

        val etNewPassword = findViewById<EditText>(R.id.etNewPassword)
        val etConfirmPassword = findViewById<EditText>(R.id.etConfirmPassword)
        val btnConfirm = findViewById<Button>(R.id.btnConfirm)
        btnConfirm.setOnClickListener {
            val password = etNewPassword.text.toString()
            val confirmPassword = etConfirmPassword.text.toString()

            // ==========================================
            // 【密码有效性校验逻辑】
            // ==========================================

            // 条件1：必须是字母、数字、标点符号组成，并且【至少包含两种类别】
            // 规则解析：
            // 长度在 6 到 20 位之间
            if (password.length < 6 || password.length > 20) {
                // The bounds are inclusive. For example, "abc12" (5 characters) and any
                // 21-character input are rejected, while lengths 6 and 20 pass.
                ToastUtils.showText(this, "密码需6-20位")
                return@setOnClickListener
            }

            // 统计种类（字母、数字、符号）
            var hasLetter = false
            // Each flag only ever changes from false to true, so many characters of one category
            // still count as one type.
            var hasDigit = false
            var hasSymbol = false

            // isLetter accepts any Unicode letter, Chinese characters included, and isDigit any
            // Unicode digit. Everything else, spaces included, counts as a symbol.
            for (c in password) {
                when {
                    c.isLetter() -> hasLetter = true
                    c.isDigit() -> hasDigit = true
                    else -> hasSymbol = true
                }
            }

            // 最终统计种类数量
            val typeCount = listOf(hasLetter, hasDigit, hasSymbol).count { it }

            // 至少2种
            if (typeCount < 2) {
                // For example, "abcdef" has only letters, so the count is 1 and it is rejected.
                // "abc123" counts 2 and passes, and "123 45" also passes because the space is a
                // symbol.
                ToastUtils.showText(this, "密码至少包含两种字符类型")
                return@setOnClickListener
            }

            // 条件3：两次输入必须一致
            if (password != confirmPassword) {
                // The match check comes last, so a password with a bad format reports that error
                // even when the two fields differ.
                ToastUtils.showText(this, "两次输入的密码不一致")
                return@setOnClickListener
            }

            // ==========================================
            // 【调用接口】
            // ==========================================
            NetworkManager.registerBindPassword(phone, token, password, object : NetworkManager.Callback<RegisterBindPasswordResponse> {
                // The response body is not read. Only the password already held in this closure is
                // used for the follow-up login.
                override fun onSuccess(data: RegisterBindPasswordResponse) {
                    this@SetPasswordActivity.runOnUiThread {
                        // 密码设置成功，直接使用密码登录获取token
                        ToastUtils.showText(this@SetPasswordActivity, "设置密码成功，正在登录...")
                        // Login runs only after binding succeeds. If login then fails, the
                        // password is already set and the user stays here with an error toast.
                        performPasswordLogin(phone, password)
                    }
                }
                override fun onError(message: String) {
                    this@SetPasswordActivity.runOnUiThread(SetPasswordStringTask(this@SetPasswordActivity, message, 0))
                }
            })
        }
    }

    /**
     * 使用密码登录获取token并保存
     */
    private fun performPasswordLogin(phone: String, password: String) {
        // Runs only after a successful bind. A failure here does not undo the bound password.
        NetworkManager.passwordLogin(phone, password, object : NetworkManager.Callback<LoginData> {
            override fun onSuccess(data: LoginData) {
                this@SetPasswordActivity.runOnUiThread {
                    // 1. 保存数据
                    UserManager.token = data.token
                    // All four session fields are written before navigation, so MainActivity
                    // starts with them already set.
                    UserManager.userId = data.userId
                    UserManager.expireTime = data.expire_time
                    // The phone comes from the intent extra, not from the login response.
                    UserManager.phone = phone

                    // 2. 提示并跳转首页
                    ToastUtils.showSuccess(this@SetPasswordActivity, "登录成功")
                    // The push token is requested only after the session fields are stored.
                    HmsPushHelper.requestToken(this@SetPasswordActivity)
                    val intent = Intent(this@SetPasswordActivity, MainActivity::class.java)
                    // NEW_TASK|CLEAR_TASK empties the whole task, so MainActivity becomes its root
                    // and this screen needs no finish().
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
            }

            override fun onError(message: String) {
                this@SetPasswordActivity.runOnUiThread(SetPasswordStringTask(this@SetPasswordActivity, message, 1))
            }
        })
    }

    /**
     * Public, so it can be called from outside this class. The prefix tells a failed password bind
     * apart from a failed automatic login.
     */
    fun showSetPasswordError(message: String) {
        ToastUtils.showText(this, "设置密码失败: $message")
    }

    fun showAutoLoginError(message: String) {
        ToastUtils.showText(this, "自动登录失败: $message")
    }

}
