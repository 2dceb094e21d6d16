package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

/**
 * 协议网页 Activity
 * 支持两种调用方式：
 * 1. 直接传递 URL 参数：intent.putExtra("url", "https://...")
 * 2. 传递类型标识：intent.putExtra("url", "privacy")，其他值显示服务协议
 */
class ProtocolWebActivity : AppCompatActivity() {

    /**
     * Both lateinit views are set in initViews. Any access before that throws.
     */
    private lateinit var webView: WebView
    private lateinit var tvTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protocol_web)

        initViews()
        loadData()
    }

    private fun initViews() {
        // 返回按钮
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        tvTitle = findViewById(R.id.tv_title)
        webView = findViewById(R.id.webView)

        // 配置 WebView
        webView.settings.apply {
            // JavaScript and DOM storage are enabled for the pages shown here, while file and
            // content URL access stay off.
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = false
            allowContentAccess = false
            // 禁用 file 协议访问，防止安全问题
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
        }

        // WebView 客户端，链接在 WebView 内打开
        webView.webViewClient = WebViewClient()
    }

    private fun loadData() {
        // If the extra is missing, url is empty and falls through to the else branch, so the
        // service agreement is shown.
        val url = intent.getStringExtra("url") ?: ""

        when {
            // 直接是 URL 地址
            url.startsWith("http://") || url.startsWith("https://") -> {
                tvTitle.text = "协议详情"
                webView.loadUrl(url)
            }
            // 类型标识：privacy - 隐私政策
            url == "privacy" -> {
                tvTitle.text = "隐私政策"
                // The fetched text is passed to a ProtocolWebTask on the UI thread with code 0 for
                // data and 1 for an error; the agreement branch uses 2 and 3.
                NetworkManager.getPrivacyAgreement(object : NetworkManager.Callback<String> {
                    override fun onSuccess(data: String) {
                        runOnUiThread(ProtocolWebTask(this@ProtocolWebActivity, data, 0))
                    }

                    override fun onError(error: String) {
                        runOnUiThread(ProtocolWebTask(this@ProtocolWebActivity, error, 1))
                    }
                })
            }
            // 其他：服务协议
            else -> {
                tvTitle.text = "服务协议"
                NetworkManager.getUserAgreement(object : NetworkManager.Callback<String> {
                    override fun onSuccess(data: String) {
                        runOnUiThread(ProtocolWebTask(this@ProtocolWebActivity, data, 2))
                    }

                    override fun onError(error: String) {
                        runOnUiThread(ProtocolWebTask(this@ProtocolWebActivity, error, 3))
                    }
                })
            }
        }
    }

    fun loadHtml(content: String) {
        // With a null base URL, relative links in the HTML have no base to resolve against. The
        // content is read as HTML in UTF-8, with no history URL.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
    }

    fun showLoadError(error: String) {
        ToastUtils.showText(this, "加载失败: $error")
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy() so it is released while the activity
        // is still being torn down.
        webView.destroy()
        super.onDestroy()
    }
}
