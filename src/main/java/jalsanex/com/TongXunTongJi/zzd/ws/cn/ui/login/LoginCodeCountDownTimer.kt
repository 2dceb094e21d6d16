package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login

import android.graphics.Color
import android.os.CountDownTimer
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.ChangePhoneActivity

/**
 * The countdown runs 60 s and ticks every 1 s. kind picks the host: 0
 * ForgotPasswordVerifyActivity, 1 LoginActivity, any other LoginActivity-free value
 * ChangePhoneActivity. The activity must be that class, or the cast throws ClassCastException.
 */
class LoginCodeCountDownTimer(
    private val activity: BaseActivity,
    private val kind: Int,
) : CountDownTimer(60_000L, 1_000L) {

    override fun onTick(millisUntilFinished: Long) {
        activity.apply {
            when (kind) {
                0 -> {
                    val a = this as ForgotPasswordVerifyActivity
                    // Integer division truncates, so 59,999 ms shows 59.
                    a.btnResend.text = "重新发送 (${millisUntilFinished / 1000})"
                }

                1 -> {
                    val a = this as LoginActivity
                    a.tvGetCode.text = "${millisUntilFinished / 1000}s"
                    a.tvGetCode.setTextColor(Color.GRAY)
                }

                else -> {
                    val a = this as ChangePhoneActivity
                    a.tvGetCode.text = "${millisUntilFinished / 1000}s"
                    a.tvGetCode.setTextColor(0xFF999999.toInt())
                }
            }
        }
    }

    override fun onFinish() {
        activity.apply {
            when (kind) {
                0 -> {
                    val a = this as ForgotPasswordVerifyActivity
                    // Re-enables the control here; disabling it when the countdown starts is left
                    // to the host.
                    a.btnResend.isEnabled = true
                    a.btnResend.text = "重新发送"
                }

                1 -> {
                    val a = this as LoginActivity
                    a.tvGetCode.text = "获取验证码"
                    a.tvGetCode.setTextColor(a.getColor(R.color.app_theme_color))
                    a.tvGetCode.isEnabled = true
                    // Drops LoginActivity's reference to this finished timer.
                    a.timer = null
                }

                else -> {
                    val a = this as ChangePhoneActivity
                    a.tvGetCode.isEnabled = true
                    a.tvGetCode.text = "发送验证码"
                    a.tvGetCode.setTextColor(0xFF007AFF.toInt())
                }
            }

        }
    }
}
