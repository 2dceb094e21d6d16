/*
 * Displays the privacy or user agreement as HTML in a WebView. onCreate vets the launching intent
 * before doing anything else. initViews then binds and configures the views, and loadData runs
 * after it because it needs webView and tvTitle set; it picks the agreement type and requests the
 * text from NetworkManager. Each result is posted to the UI thread as an AgreementLoadTask, and
 * loadHtml and showError render HTML or toast a message.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class AgreementActivity : AppCompatActivity() {

    companion object {
        /**
         * Internal callers put TYPE_PRIVACY or TYPE_USER here; loadData treats any other value,
         * e.g. 5, as the user agreement.
         */
        const val EXTRA_TYPE = "extra_type"
        const val TYPE_PRIVACY = 1
        const val TYPE_USER = 2
    }

    private lateinit var webView: WebView
    private lateinit var tvTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This check runs before setContentView, so a rejected intent finishes without inflating
        // the layout or starting a request; the lateinit views stay unset, so nothing after it may
        // run.
        if (!isValidExternalCall()) {
            finish()
            return
        }
        setContentView(R.layout.activity_agreement)

        initViews()
        loadData()
    }

    /**
     * 校验来源合法性：
     * - 通过 extra_type 标识类型（内部调用）
     * - 通过 agreement 深链接的 /user 或 /privacy 路径访问（外部调用）
     */
    private fun isValidExternalCall(): Boolean {
        if (intent.hasExtra(EXTRA_TYPE)) return true
        val uri = intent.data
        if (uri != null && intent.action == Intent.ACTION_VIEW) {
            if (uri.scheme == "chanlu" && uri.host == "agreement") {
                val path = uri.path?.trimEnd(*charArrayOf())
                return path == "/user" || path == "/privacy"
            }
            return false
        }
        // Intent 无法解析时，允许正常启动（如 startActivity(intent) 无 data），由后续逻辑处理
        return true
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        tvTitle = findViewById(R.id.tvTitle)
        webView = findViewById(R.id.webView)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // 禁止文件访问
        webView.settings.allowFileAccess = false
        webView.settings.allowContentAccess = false
        // 禁止从 URL 加载文件
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
    }

    private fun loadData() {
        val type = resolveAgreementType(intent)
        if (type == TYPE_PRIVACY) {
            tvTitle.text = ""
            NetworkManager.getPrivacyAgreement(object : NetworkManager.Callback<String> {
                override fun onSuccess(data: String) {
                    // The four callbacks differ only in the text they pass and the trailing code 0
                    // to 3, which is distinct for each outcome.
                    runOnUiThread(AgreementLoadTask(this@AgreementActivity, data, 0))
                }
                override fun onError(message: String) {
                    runOnUiThread(AgreementLoadTask(this@AgreementActivity, message, 1))
                }
            })
        } else {
            tvTitle.text = ""
            NetworkManager.getUserAgreement(object : NetworkManager.Callback<String> {
                override fun onSuccess(data: String) {
                    runOnUiThread(AgreementLoadTask(this@AgreementActivity, data, 2))
                }
                override fun onError(message: String) {
                    runOnUiThread(AgreementLoadTask(this@AgreementActivity, message, 3))
                }
            })
        }
    }

    fun loadHtml(content: String) {
        // A null base URL gives the page an about:blank origin, so relative links and resources in
        // the agreement HTML do not resolve.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
    }

    fun showError(message: String) {
        ToastUtils.showText(this, "" + message)
    }

    private fun resolveAgreementType(intent: Intent): Int {
        if (intent.hasExtra(EXTRA_TYPE)) return intent.getIntExtra(EXTRA_TYPE, TYPE_PRIVACY)
        val url = intent.getStringExtra("url") ?: intent.dataString
        if (!url.isNullOrEmpty()) {
            return when {
                // "user" is tested first, so a URL containing both words, e.g. .../user/privacy,
                // resolves to TYPE_USER; a URL with neither falls back to privacy.
                url.contains("user") -> TYPE_USER
                url.contains("privacy") -> TYPE_PRIVACY
                else -> TYPE_PRIVACY
            }
        }
        val uri = intent.data
        if (uri != null && intent.action == Intent.ACTION_VIEW &&
            uri.scheme == "chanlu" && uri.host == "agreement") {
            return when (uri.path?.trimEnd(*charArrayOf())) {
                "/user" -> TYPE_USER
                "/privacy" -> TYPE_PRIVACY
                else -> TYPE_PRIVACY
            }
        }
        // With no extra, no URL and no matching deep link, the privacy agreement is the default.
        return TYPE_PRIVACY
    }
}
