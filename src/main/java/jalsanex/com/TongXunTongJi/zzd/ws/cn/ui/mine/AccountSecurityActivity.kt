/*
 * Builds the account-and-security menu: onCreate wires the back icon and six rows to
 * AccountSecurityClickListener instances, and the companion's static functions carry out the
 * actions. Each function takes the activity as an argument because the companion holds no instance
 * state. The open actions start new screens on top of this one, so pressing back from them returns
 * here; onBackClick is the only function that finishes this activity.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

/**
 * Account and security menu: back plus six rows, each bound to an action code from 0 to 6.
 */
class AccountSecurityActivity : BaseActivity() {
    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // setContentView must run before the findViewById calls below, or they would find no
        // views.
        setContentView(2131558430)
        findViewById<TextView>(2131362852).text = "账号与安全"
        // Every listener here is the same class with the same activity, so the integer code alone
        // decides what a tap does; swapping two codes swaps the rows' actions.
        findViewById<ImageView>(2131362229).setOnClickListener(AccountSecurityClickListener(this, 0))
        findViewById<LinearLayout>(2131362295).setOnClickListener(AccountSecurityClickListener(this, 1))
        findViewById<LinearLayout>(2131362296).setOnClickListener(AccountSecurityClickListener(this, 2))
        findViewById<LinearLayout>(2131362302).setOnClickListener(AccountSecurityClickListener(this, 3))
        findViewById<LinearLayout>(2131362282).setOnClickListener(AccountSecurityClickListener(this, 4))
        findViewById<LinearLayout>(2131362323).setOnClickListener(AccountSecurityClickListener(this, 5))
        findViewById<LinearLayout>(2131362299).setOnClickListener(AccountSecurityClickListener(this, 6))
    }

    /**
     * Three rows only show a "功能开发中" toast. The others open the password, phone or cancellation
     * screens, or close this one.
     */
    companion object {
        @JvmStatic
        fun openChangePassword(activity: AccountSecurityActivity, view: View) {
            // Plain explicit intent with no extras or flags, unlike the agreement screens, which
            // need an extra_type value.
            activity.startActivity(Intent(activity, ChangePasswordActivity::class.java))
        }

        @JvmStatic
        fun showComingSoonThird(activity: AccountSecurityActivity, view: View) {
            ToastUtils.showText(activity, "功能开发中")
        }

        @JvmStatic
        fun onBackClick(activity: AccountSecurityActivity, view: View) {
            activity.finish()
        }

        @JvmStatic
        fun showComingSoonSecond(activity: AccountSecurityActivity, view: View) {
            ToastUtils.showText(activity, "功能开发中")
        }

        @JvmStatic
        fun openChangePhone(activity: AccountSecurityActivity, view: View) {
            activity.startActivity(Intent(activity, ChangePhoneActivity::class.java))
        }

        @JvmStatic
        fun showComingSoonFirst(activity: AccountSecurityActivity, view: View) {
            ToastUtils.showText(activity, "功能开发中")
        }

        @JvmStatic
        fun openAccountCancellation(activity: AccountSecurityActivity, view: View) {
            // A successful cancellation clears the task and opens the login screen, so this menu
            // does not survive it.
            activity.startActivity(Intent(activity, AccountCancellationActivity::class.java))
        }
    }
}
