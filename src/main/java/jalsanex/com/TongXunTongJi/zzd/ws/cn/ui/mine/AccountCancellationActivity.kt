/*
 * Lets the signed-in user ask for account deletion. The title shows the bound phone number,
 * masked, and the confirm button is enabled once a reason radio button is checked. Confirming
 * opens a dialog whose confirm action is an ActivityActionRunnable carrying the reason and code 5.
 * performCancellation sends the reason to NetworkManager.deleteAccount and returns to the UI
 * thread for either outcome. On success the user is logged out and LoginActivity starts on a fresh
 * task. A reason must be chosen before the confirm tap does anything.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.LoginActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ActivityActionRunnable
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class AccountCancellationActivity : BaseActivity() {
    private lateinit var btnConfirm: TextView
    private lateinit var rgReasons: RadioGroup
    /**
     * Stays null until a radio button is checked, and onConfirmClick ignores taps while it is
     * null.
     */
    private var selectedReason: String? = null
    private lateinit var tvCancelTitle: TextView

    companion object {
        @JvmStatic
        fun onBackClick(activity: AccountCancellationActivity, view: View) {
            activity.finish()
        }

        @JvmStatic
        fun onConfirmClick(activity: AccountCancellationActivity, view: View) {
            val selectedReason = activity.selectedReason
            if (selectedReason != null) {
                activity.showConfirmDialog(selectedReason)
            }
        }

        @JvmStatic
        fun showCancelError(activity: AccountCancellationActivity, msg: String) {
            ToastUtils.showText(activity, "注销失败: " + msg)
        }

        @JvmStatic
        fun onCancelSuccess(activity: AccountCancellationActivity) {
            ToastUtils.showSuccess(activity, "注销成功")
            // Clears the user state before LoginActivity is started.
            UserManager.logout()
            val intent = Intent(activity, LoginActivity::class.java)
            // CLEAR_TASK must be paired with NEW_TASK. Together they remove every activity in the
            // current task, including this one, so Back cannot return to the deleted account's
            // screens.
            intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }

    fun performCancellation(str: String) {
        // Both callbacks go through runOnUiThread before showing toasts or starting activities,
        // because the shown code does not assume they arrive on the main thread.
        NetworkManager.deleteAccount(str, object : NetworkManager.Callback<String> {
            override fun onSuccess(result: String) {
                runOnUiThread { onCancelSuccess(this@AccountCancellationActivity) }
            }

            override fun onError(error: String) {
                runOnUiThread { showCancelError(this@AccountCancellationActivity, error) }
            }
        })
    }

    private fun showConfirmDialog(str: String) {
        // The confirm button runs an ActivityActionRunnable built with this activity, the chosen
        // reason and code 5. "account_cancel" is passed through to SkyDialogs as the key.
        SkyDialogs.showIosConfirm(
            this,
            "确认注销",
            "注销后，您的账号数据将无法恢复。确定要继续吗？",
            "取消",
            "确认注销",
            2131099713,
            key = "account_cancel",
            onConfirm = ActivityActionRunnable(this, str, 5)
        )
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(2131558429)
        val findViewById = findViewById<TextView>(2131362852)
        findViewById.setText("注销申请")
        val imageView = findViewById<ImageView>(2131362229)
        imageView.setOnClickListener(AccountCancellationClickListener(this, 0))
        this.btnConfirm = findViewById(2131361928)
        this.rgReasons = findViewById(2131362514)
        this.tvCancelTitle = findViewById(2131362728)
        var phone: String? = UserManager.phone
        if (phone == null) {
            phone = ""
        }
        // For example, "13812345678" becomes "138" + "****" + "5678", giving "138****5678".
        // Strings shorter than 11 characters, including the empty fallback, are shown unmasked. A
        // longer string keeps everything from index 7 on.
        if (phone.length >= 11) {
            phone = (phone.substring(0, 3) + "****") + phone.substring(7)
        }
        this.tvCancelTitle.setText("将" + phone + "所绑定的账号注销")
        // On each check change, the checked button's label becomes the reason, and the confirm
        // button is enabled and given a new background.
        this.rgReasons.setOnCheckedChangeListener { group, checkedId ->
            val radioButton = group.findViewById<RadioButton>(checkedId)
            selectedReason = radioButton.text.toString()
            this@AccountCancellationActivity.btnConfirm.isEnabled = true
            this@AccountCancellationActivity.btnConfirm.setBackgroundResource(
                2131230929
            )
        }
        this.btnConfirm.setOnClickListener(AccountCancellationClickListener(this, 1))
    }
}
