/*
 * Sends a password-recovery SMS code and moves to the verification screen once the code is sent.
 * The button's click handler validates the phone number, disables the button, then calls
 * NetworkManager.sendSms with type 3. Its success and failure callbacks post
 * ForgotPasswordButtonTask objects with runOnUiThread. The companion's static handlers get the
 * activity and views as arguments rather than keeping references to them. onCodeSent and
 * onCodeSendError reset the button, and onCodeSent hands the phone to ForgotPasswordVerifyActivity
 * and finishes this screen.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login

import android.content.Intent
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class ForgotPasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_forgot_password)
        // Edge-to-edge content draws under the status bar, so the toolbar takes the top system-bar
        // inset as padding. The insets are returned unconsumed, so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.toolbar)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(0, systemBars.top, 0, 0)
            insets
        }

        findViewById<android.widget.TextView>(R.id.tv_title).text = "找回密码"
        findViewById<android.widget.ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        val etPhone = findViewById<android.widget.EditText>(R.id.et_phone)
        val btnSendCode = findViewById<android.widget.Button>(R.id.btn_send_code)

        // The view lambda passes the views and this activity to the static handler, so the
        // companion holds no state of its own.
        btnSendCode.setOnClickListener { onNextClick(etPhone, this, btnSendCode, it) }
}



    companion object {
        @JvmStatic
        fun onNextClick(etPhone: android.widget.EditText, activity: ForgotPasswordActivity, btnSendCode: android.widget.Button, v: android.view.View) {
            with(activity) {
                val phone = etPhone.text.toString()
                // Only the first character and the length are checked. "13800138000" passes, while
                // "23800138000" (wrong first digit) and "1380013800" (10 characters) both show the
                // toast.
                if (phone.isEmpty() || !phone.startsWith("1") || phone.length != 11) {
                    ToastUtils.showText(this, "请输入有效的手机号")
                    return
                }

                // 禁用按钮防止重复点击
                btnSendCode.isEnabled = false
                // The button stays disabled until onCodeSent or onCodeSendError sets isEnabled
                // back to true.
                btnSendCode.text = "发送中..."

                // 调用短信接口，type=3 找回密码
                NetworkManager.sendSms(phone, 3, object : NetworkManager.Callback<String> {
                        override fun onSuccess(data: String) {
                            // The network callback does not touch views here; the task built with
                            // the button, activity and phone is posted to the UI thread.
                            runOnUiThread(ForgotPasswordButtonTask(btnSendCode, activity, phone))
                        }

                        override fun onError(error: String) {
                            runOnUiThread(ForgotPasswordButtonTask(btnSendCode, error, activity))
                        }
                    })
            }
        }

        @JvmStatic
        fun onCodeSent(btnSendCode: android.widget.Button, activity: ForgotPasswordActivity, phone: String) {
            with(activity) {
                btnSendCode.isEnabled = true
                btnSendCode.text = "获取验证码"
                ToastUtils.showSuccess(activity, "验证码已发送")
                // 跳转到找回密码验证页面
                val intent = Intent(activity, ForgotPasswordVerifyActivity::class.java).apply {
                    putExtra(ForgotPasswordVerifyActivity.EXTRA_PHONE, phone)
                }
                // The phone travels under EXTRA_PHONE, which the verify screen reads in onCreate.
                // finish() removes this screen, so Back from the verify screen does not return
                // here.
                startActivity(intent)
                finish()
            }
        }

        @JvmStatic
        fun onCodeSendError(btnSendCode: android.widget.Button, activity: ForgotPasswordActivity, error: String) {
            btnSendCode.isEnabled = true
            btnSendCode.text = "获取验证码"
            // The raw error text is both logged and shown to the user after the "发送失败" prefix.
            AppLogger.w("A1A1A1", "onError: $error")
            ToastUtils.showText(activity, "发送失败: $error")
        }
    }
}
