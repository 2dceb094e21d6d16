/*
 * Shows the about screen: it sets the title, shows the app's version name from the package
 * manager, and attaches AboutClickListener instances built with this activity and indices 0, 1 and
 * 2 to the back image and two text views. The companion functions either finish this activity or
 * start AgreementActivity with an "extra_type" extra of 1 or 2.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import kotlin.text.isBlank

class AboutActivity : AppCompatActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        var versionName: String?
        super.onCreate(savedInstanceState)
        setContentView(2131558428)
        findViewById<TextView>(2131362852).text = "关于"
        var str = ""
        findViewById<ImageView>(2131362229).setOnClickListener(AboutClickListener(this, 0))
        try {
            // getPackageInfo can throw if the package lookup fails, so the catch falls back to an
            // empty name; versionName itself may also be null, which the check below handles.
            versionName = packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
            versionName = ""
        }
        if (versionName != null) {
            str = versionName
        }

        // For example, "1.2.0" gives "版本1.2.0", while an empty, blank or missing name gives just
        // "版本" with nothing appended.
        findViewById<TextView>(2131362858).text = (if (!str.isBlank()) "版本" + str else "版本")
        findViewById<TextView>(2131362819).setOnClickListener(AboutClickListener(this, 1))
        findViewById<TextView>(2131362854).setOnClickListener(AboutClickListener(this, 2))
    }

    companion object {
        @JvmStatic
        fun openFirstAgreement(activity: AboutActivity, view: View) {
            val it = Intent(activity, AgreementActivity::class.java)
            // The two agreement launchers differ only in this value: 1 here and 2 in
            // openSecondAgreement.
            it.putExtra("extra_type", 1)
            activity.startActivity(it)
        }

        @JvmStatic
        fun closeScreen(activity: AboutActivity, view: View) {
            activity.finish()
        }

        @JvmStatic
        fun openSecondAgreement(activity: AboutActivity, view: View) {
            val it = Intent(activity, AgreementActivity::class.java)
            it.putExtra("extra_type", 2)
            activity.startActivity(it)
        }
    }
}
