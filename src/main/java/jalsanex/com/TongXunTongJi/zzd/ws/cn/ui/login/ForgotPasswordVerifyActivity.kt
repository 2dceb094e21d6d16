/*
 * Checks the SMS code for password recovery and, once it is accepted, opens ResetPasswordActivity.
 * onCreate reads the phone from EXTRA_PHONE, masks it for display and starts the resend countdown.
 * onVerifyClick sends the phone and code to NetworkManager.forgetPassword and forwards bind_token
 * and the phone on success. resendCode asks for a new code and restarts the countdown only on
 * success. The timer field holds at most one countdown, which startTimer replaces and onDestroy
 * cancels.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.RegisterData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class ForgotPasswordVerifyActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun onVerifyClick(etCode: EditText, activity: ForgotPasswordVerifyActivity, phone: String, v: android.view.View) {
            with(activity) {
                val code = etCode.text.toString()
                // Only an empty code is rejected here; length and format are left to the server.
                if (code.isEmpty()) {
                    ToastUtils.showText(this, "请输入验证码")
                    return
                }

                NetworkManager.forgetPassword(phone, code, object : NetworkManager.Callback<RegisterData> {
                        override fun onSuccess(data: RegisterData) {
                            runOnUiThread {
                                val intent = Intent(activity, ResetPasswordActivity::class.java).apply {
                                    // These keys are string literals. "extra_phone" equals
                                    // EXTRA_PHONE, so both screens use the same key for the phone.
                                    putExtra("extra_token", data.bind_token)
                                    putExtra("extra_phone", phone)
                                }
                                startActivity(intent)
                                // Finishing here removes the verify screen from the back stack
                                // once the reset screen is open.
                                finish()
                            }
                        }

                        override fun onError(error: String) {
                            runOnUiThread(ForgotPasswordVerifyTask(activity, error, 0))
                    }
                })
            }
        }

        const val EXTRA_PHONE = "extra_phone"
    }

    /**
     * btnResend is assigned in onCreate before the first startTimer call. startTimer uses it, so
     * calling startTimer earlier throws UninitializedPropertyAccessException.
     */
    lateinit var btnResend: Button
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_forgot_password_verify)

        // If the extra is missing, phone is empty: it shows unmasked and is still sent to the
        // network calls.
        val phone = intent.getStringExtra(EXTRA_PHONE) ?: ""

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.toolbar)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(0, systemBars.top, 0, 0)
            insets
        }

        findViewById<android.widget.TextView>(R.id.tv_title).text = "找回密码"
        findViewById<android.widget.ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        val tvPhoneDesc = findViewById<TextView>(R.id.tv_phone_desc)
        // A value is masked only when it has exactly 11 characters. For example, "13812345678"
        // keeps substring(0,3)="138" and substring(7)="5678", which gives "138****5678".
        val maskedPhone = if (phone.length == 11) {
            "${phone.substring(0, 3)}****${phone.substring(7)}"
        } else phone
        tvPhoneDesc.text = "短信验证码已发送至 $maskedPhone"

        val etCode = findViewById<EditText>(R.id.et_code)
        btnResend = findViewById(R.id.btn_resend)
        val btnNext = findViewById<Button>(R.id.btn_next)

        // The countdown starts right away because the previous screen has just sent a code.
        startTimer()

        btnResend.setOnClickListener { resendCode(phone) }

        btnNext.setOnClickListener { onVerifyClick(etCode, this, phone, it) }
    }

    fun resendCode(phone: String) {
        // 调用短信接口，type=3 找回密码
        NetworkManager.sendSms(phone, 3, object : NetworkManager.Callback<String> {
            override fun onSuccess(data: String) {
                runOnUiThread {
                    // The countdown is restarted only after the server confirms a new code. After
                    // an error the button is not touched here.
                    ToastUtils.showSuccess(this@ForgotPasswordVerifyActivity, "验证码已发送")
                    // 成功后启动计数器
                    startTimer()
                }
            }

            override fun onError(error: String) {
                runOnUiThread(ForgotPasswordVerifyTask(this@ForgotPasswordVerifyActivity, error, 1))
            }
        })
    }

    fun onVerifyError(error: String) {
        ToastUtils.showText(this, error)
    }

    fun onResendError(error: String) {
        ToastUtils.showText(this, error)
    }

    fun startTimer() {
        btnResend.isEnabled = false
        // The old countdown is cancelled before a new one is assigned, so repeated resends never
        // leave two timers running.
        timer?.cancel()
        timer = LoginCodeCountDownTimer(this, 0).start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the countdown from ticking after the activity is gone.
        timer?.cancel()
    }
}
