/*
 * Displays the user's sex and signature from the UserManager cache and lets the user change each
 * through a SkyDialogs picker or text input. Each change goes through NetworkManager, and its
 * callback posts a MoreInfoUpdateTask to the UI thread carrying the new value or the error message
 * plus a code: 0 and 1 for sex success and error, 2 and 3 for signature success and error.
 * applySexResult and applySignatureResult write the value into UserManager and the matching row.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.TextView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class MoreInfoActivity : BaseActivity() {
    private lateinit var tvSex: TextView
    private lateinit var tvSignature: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_info)
        initViews()
        setupListeners()
        loadInfo()
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tvTitle).text = "更多信息"
        tvSex = findViewById(R.id.tvSex)
        tvSignature = findViewById(R.id.tvSignature)
    }

    private fun setupListeners() {
        findViewById<View>(R.id.btnBack).setOnClickListener {
            finish()
        }
        findViewById<View>(R.id.rowSex).setOnClickListener {
            showSexDialog()
        }
        findViewById<View>(R.id.rowSignature).setOnClickListener {
            showSignatureDialog()
        }
    }

    private fun loadInfo() {
        val sex = UserManager.sex
        // Only the cache is read, with no network request; null shows the placeholder text.
        tvSex.text = sex ?: "未设置"
        val signature = UserManager.signature
        tvSignature.text = signature ?: "未设置"
    }

    fun showSexDialog() {
        val options = arrayOf("男", "女", "保密")
        SkyDialogs.showList(this, "选择性别", options, "choose_sex") { which ->
            val newSex = options[which]
            updateSex(newSex)
        }
    }

    fun showSignatureDialog() {
        val curSignature = UserManager.signature
        // The input starts from the current signature, possibly null, and is capped at 60
        // characters.
        SkyDialogs.showInput(
            activity = this,
            title = "修改个性签名",
            hint = "请输入个性签名",
            initial = curSignature,
            cancelText = "取消",
            confirmText = "确定",
            maxLength = 60,
            key = "edit_signature"
        ) { signature ->
            updateSignature(signature)
        }
    }

    fun updateSex(sex: String?) {
        // The server gets a code, not the label: the first option gives "1", the second "2", and
        // the third or any other value, null included, gives "3".
        val sexCode = when (sex) {
            "男" -> "1"
            "女" -> "2"
            else -> "3"
        }
        NetworkManager.updateSex(sexCode, object : NetworkManager.Callback<String> {
            override fun onSuccess(msg: String) {
                // The label, not the code, is passed on so the row shows the text the user chose.
                runOnUiThread(MoreInfoUpdateTask(this@MoreInfoActivity, sex, 0))
            }

            override fun onError(message: String) {
                runOnUiThread(MoreInfoUpdateTask(this@MoreInfoActivity, message, 1))
            }
        })
    }

    fun applySexResult(sex: String?) {
        UserManager.sex = sex
        // A null sex leaves the row blank here, unlike the placeholder loadInfo shows.
        tvSex.text = sex
        ToastUtils.showSuccess(this, "修改成功")
    }

    fun showUpdateError(message: String) {
        ToastUtils.showText(this, "修改失败: $message")
    }

    fun updateSignature(signature: String) {
        NetworkManager.updateSignature(signature, object : NetworkManager.Callback<String> {
            override fun onSuccess(msg: String) {
                runOnUiThread(MoreInfoUpdateTask(this@MoreInfoActivity, signature, 2))
            }

            override fun onError(message: String) {
                runOnUiThread(MoreInfoUpdateTask(this@MoreInfoActivity, message, 3))
            }
        })
    }

    fun applySignatureResult(signature: String) {
        UserManager.signature = signature
        tvSignature.text = signature
        ToastUtils.showSuccess(this, "修改成功")
    }
}
