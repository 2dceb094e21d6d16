/*
 * Privacy screen that inflates activity_privacy, sets the shared title bar text and makes the back
 * icon finish the activity.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R

class PrivacyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)

        findViewById<TextView>(R.id.tv_title).text = "隐私"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }}
