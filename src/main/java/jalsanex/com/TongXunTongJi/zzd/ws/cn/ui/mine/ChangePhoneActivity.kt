/*
 * Changes the account phone number in two network steps: request an SMS code for the new number,
 * then submit the number together with that code. Each NetworkManager callback hands its result to
 * ChangePhoneRunnable or ChangePhoneTask through runOnUiThread. Both use mode 0 for the code
 * request and mode 1 for the update. After a code is sent, the get-code button is disabled and a
 * LoginCodeCountDownTimer starts. onDestroy cancels that timer. The current number is shown
 * masked.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.LoginCodeCountDownTimer
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class ChangePhoneActivity : BaseActivity() {
    private lateinit var tvCurrentPhone: TextView
    lateinit var etNewPhone: EditText
    lateinit var etCode: EditText
    lateinit var tvGetCode: TextView
    lateinit var tvComplete: TextView
    /**
     * Null until the first code is sent; kept only so onDestroy can cancel a countdown that is
     * still running.
     */
    private var countDownTimer: CountDownTimer? = null
    
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_phone)
        initViews()
        setupListeners()
    }
    
    private fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "修改手机号"
        val ivBack = findViewById<android.view.View>(R.id.iv_back)
        ivBack.visibility = android.view.View.VISIBLE
        ivBack.setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_cancel).visibility = android.view.View.GONE
        
        tvComplete = findViewById(R.id.tv_complete)
        tvComplete.text = "完成"
        tvComplete.visibility = android.view.View.VISIBLE
        
        tvCurrentPhone = findViewById(R.id.tv_current_phone)
        etNewPhone = findViewById(R.id.et_new_phone)
        etCode = findViewById(R.id.et_code)
        tvGetCode = findViewById(R.id.tv_get_code)
        // 关闭横幅：点击时隐藏横幅
        findViewById<android.view.View>(R.id.iv_close_banner)?.setOnClickListener { onDismissBannerClicked() }
        
        // 显示当前手机号，中间四位以 **** 代替
        val currentPhone = UserManager.phone ?: ""
        // For 11 or more chars, the first 3 chars and everything from index 7 on are kept:
        // 13812345678 becomes 138****5678. Shorter values are shown whole.
        tvCurrentPhone.text = if (currentPhone.length >= 11) {
            "${currentPhone.substring(0, 3)}****${currentPhone.substring(7)}"
        } else {
            currentPhone
        }
    }
    
    fun onDismissBannerClicked() {
        findViewById<android.view.View>(R.id.ll_banner)?.visibility = android.view.View.GONE
    }

    fun startCountDown() {
        tvGetCode.isEnabled = false
        // tvGetCode is not re-enabled anywhere in this class; the started timer is stored so
        // onDestroy can cancel it.
        countDownTimer = LoginCodeCountDownTimer(this, 2).start()
    }
    
    private fun setupListeners() {
        tvGetCode.setOnClickListener { onGetCodeClicked() }
        tvComplete.setOnClickListener { onSubmitClicked() }
        
        // 输入框变化监听
        etNewPhone.doAfterTextChanged { updateCompleteState() }
        etCode.doAfterTextChanged { updateCompleteState() }
    }

    fun onGetCodeClicked() {
            val phone = etNewPhone.text.toString()
            // Only the length is checked, the same rule used by updateCompleteState, so 11
            // non-digit chars would still be sent.
            if (phone.length != 11) {
                ToastUtils.showText(this, "请输入正确的手机号")
                return
            }
            sendSmsCode(phone)
    }

    fun onSubmitClicked() {
            val newPhone = etNewPhone.text.toString()
            val code = etCode.text.toString()
            
            // These checks repeat the ones behind the button state. tvComplete stays enabled until
            // a text change first runs updateCompleteState, so it can be tapped with empty fields.
            if (newPhone.length != 11) {
                ToastUtils.showText(this, "请输入正确的手机号")
                return
            }
            if (code.isEmpty()) {
                ToastUtils.showText(this, "请输入验证码")
                return
            }
            
            updatePhone(newPhone, code)
    }

    /**
     * Only the length of the phone is checked, so any 11 characters pass, digits or not.
     */
    fun updateCompleteState() {
        val newPhone = etNewPhone.text.toString()
        val code = etCode.text.toString()
        val canSubmit = newPhone.length == 11 && code.isNotEmpty()
        tvComplete.isEnabled = canSubmit
        tvComplete.setTextColor(if (canSubmit) getColor(R.color.main) else 0xFF999999.toInt())
    }
    
    private fun sendSmsCode(phone: String) {
        NetworkManager.updatePhoneSendCode(phone, object : NetworkManager.Callback<String> {
            override fun onSuccess(data: String) {
                // Mode 0 tags a successful code request; the same runnable type is built with 1
                // after the phone update and with 2 for the delayed step in onPhoneUpdated.
                runOnUiThread(ChangePhoneRunnable(this@ChangePhoneActivity, 0))
            }
            
            override fun onError(error: String) {
                runOnUiThread(ChangePhoneTask(this@ChangePhoneActivity, error, 0))
            }
        })
    }

    fun onSmsCodeSent() {
        ToastUtils.showSuccess(this, "验证码已发送")
        startCountDown()
    }

    fun onRequestError(error: String) {
        ToastUtils.showText(this, error)
    }
    
    public override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops any pending ticks from the timer after the activity is gone.
        countDownTimer?.cancel()
    }
    
    private fun updatePhone(newPhone: String, code: String) {
        NetworkManager.updatePhone(newPhone, code, object : NetworkManager.Callback<String> {
            override fun onSuccess(data: String) {
                runOnUiThread(ChangePhoneRunnable(this@ChangePhoneActivity, 1))
            }
            
            override fun onError(error: String) {
                runOnUiThread(ChangePhoneTask(this@ChangePhoneActivity, error, 1))
            }
        })
    }

    fun onPhoneUpdated() {
        ToastUtils.showSuccess(this, "修改成功，请重新登录")
        // 延迟退出登录
        tvComplete.postDelayed(ChangePhoneRunnable(this, 2), 1500)
    }
}
