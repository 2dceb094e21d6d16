/*
 * Runs a 60-second countdown that ticks once per second and drives the send-code or resend control
 * on one of three screens. The screen is chosen by kind: 0 casts the activity to
 * ForgotPasswordVerifyActivity, 1 casts it to LoginActivity, and any other value casts it to
 * ChangePhoneActivity. Each tick writes the remaining whole seconds into that control. onFinish
 * re-enables the control and restores its label and colour. The kind must match the activity's
 * real class, or the cast throws ClassCastException.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login

import android.graphics.Color
import android.os.CountDownTimer
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.ChangePhoneActivity

class LoginCodeCountDownTimer(
    private val activity: BaseActivity,
    private val kind: Int,
) : CountDownTimer(60_000L, 1_000L) {

    override fun onTick(millisUntilFinished: Long) {
        activity.apply {
            when (kind) {
                0 -> {
                    val screen = this as ForgotPasswordVerifyActivity
                    // Integer division truncates the remaining time, so 59_400 ms shows as 59 and
                    // the last tick before finishing can show 0.
                    screen.btnResend.text = "重新发送 (${millisUntilFinished / 1000})"
                }

                1 -> {
                    val screen = this as LoginActivity
                    screen.tvGetCode.text = "${millisUntilFinished / 1000}s"
                    screen.tvGetCode.setTextColor(Color.GRAY)
                }

                else -> {
                    val screen = this as ChangePhoneActivity
                    screen.tvGetCode.text = "${millisUntilFinished / 1000}s"
                    screen.tvGetCode.setTextColor(0xFF999999.toInt())
                }
            }
        }
    }

    override fun onFinish() {
        activity.apply {
            when (kind) {
                0 -> {
                    val screen = this as ForgotPasswordVerifyActivity
                    screen.btnResend.isEnabled = true
                    screen.btnResend.text = "重新发送"
                }

                1 -> {
                    val screen = this as LoginActivity
                    screen.tvGetCode.text = "获取验证码"
                    screen.tvGetCode.setTextColor(screen.getColor(R.color.app_theme_color))
                    screen.tvGetCode.isEnabled = true
                    // Only the login branch clears the screen's timer field; the other two screens
                    // keep whatever reference they hold.
                    screen.timer = null
                }

                else -> {
                    val screen = this as ChangePhoneActivity
                    screen.tvGetCode.isEnabled = true
                    screen.tvGetCode.text = "发送验证码"
                    screen.tvGetCode.setTextColor(0xFF007AFF.toInt())
                }
            }

        }
    }
}
