/*
 * Shows the "通用" settings screen: the back icon finishes the activity, and one row opens
 * BlacklistActivity. Each view is looked up with a safe call, so a view missing from the layout is
 * skipped instead of throwing.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R

/**
 * 通用设置（黑名单管理）
 */
class GeneralActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.z_y)

        findViewById<TextView>(R.id.tv_title)?.text = "通用"
        findViewById<ImageView>(R.id.iv_back)?.setOnClickListener { finish() }

        // 黑名单管理入口
        findViewById<View>(R.id.bm_)?.setOnClickListener { openBlacklist() }
    }

    fun openBlacklist() {
        startActivity(Intent(this, BlacklistActivity::class.java))
    }
}
