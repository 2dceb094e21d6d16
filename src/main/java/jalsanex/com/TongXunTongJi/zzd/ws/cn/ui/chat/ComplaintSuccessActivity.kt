/*
 * Shows the screen that ComplaintFormActivity opens once a complaint is accepted. Its only action
 * is to close, and it sets RESULT_OK on the way out.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.os.Bundle
import android.view.View
import android.widget.TextView

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity

class ComplaintSuccessActivity : BaseActivity() {

    companion object

    /**
     * The result is set before finish() so that it is delivered to the activity that launched this
     * screen.
     */
    private fun closeOnClick(activity: ComplaintSuccessActivity, view: View) {
        activity.setResult(android.app.Activity.RESULT_OK)
        activity.finish()
    }

    /**
     * Back and the close button both report RESULT_OK, so the caller gets the same result either
     * way.
     */
    override fun onBackPressed() {
        setResult(android.app.Activity.RESULT_OK)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complaint_success)

        findViewById<TextView>(R.id.btn_close).setOnClickListener { closeOnClick(this, it) }
    }
}
