/*
 * Collects a unit price and a newline-separated account list for a chat room, shows a live total,
 * and submits them as a dispatch or, when type is 2, a return order. onCreate reads chatId and
 * type from the intent before bindViews and setupUi, because setupUi's labels and the cached-price
 * key depend on them. Every text change goes through refreshSummary, which recomputes the totals
 * and the send button state. sendOrder and showMessage share the isSending flag with it, so the
 * button stays disabled during a request. A successful submit caches the price and finishes with
 * RESULT_OK.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import java.util.Locale

class OrderSchedulingActivity : BaseActivity() {

    companion object {
        private const val EXTRA_CHAT_ID = "chat_id"
        private const val EXTRA_TYPE = "type"
    }

    private lateinit var tvTitle: TextView
    private var tvPriceLabel: TextView? = null
    private var tvAccountsLabel: TextView? = null
    private var tvAccountsTip: TextView? = null
    private lateinit var etPrice: EditText
    private lateinit var etAccounts: EditText
    private lateinit var tvSummary: TextView
    private var llEstimateCard: View? = null
    private var tvEstimateTotal: TextView? = null
    private var tvEstimateDetail: TextView? = null
    private lateinit var btnCancel: TextView
    private lateinit var btnSend: TextView

    // isSending prevents double-submit
    private val pricePrefs by lazy { getSharedPreferences("order_price_cache", MODE_PRIVATE) }
    private var isSending = false

    private var chatId = 0
    private var type = 1

    /**
     * The key is scoped per room and order type, e.g. chatId 12 and type 2 give "price_12_2", so a
     * return price never prefills a dispatch form.
     */
    fun priceCacheKey(): String = "price_${chatId}_$type"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_scheduling)
        findViewById<View>(R.id.orderTop)?.let { applySystemBarInsets(it) }
        // A missing extra leaves chatId at 0, which sendOrder rejects with a toast; any type other
        // than 2 gets the dispatch labels.
        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        type = intent.getIntExtra(EXTRA_TYPE, 1)
        bindViews()
        setupUi()
    }

    private fun bindViews() {
        // The back, cancel and send buttons use one listener class, told apart by the codes 2, 0
        // and 1.
        findViewById<View>(R.id.btnOrderBack).setOnClickListener(OrderSchedulingClickListener(this, 2))
        tvTitle = findViewById(R.id.tvOrderTitle)
        tvPriceLabel = findViewById(R.id.tvOrderPriceLabel)
        tvAccountsLabel = findViewById(R.id.tvOrderAccountsLabel)
        tvAccountsTip = findViewById(R.id.tvOrderAccountsTip)
        etPrice = findViewById(R.id.etOrderPrice)
        etAccounts = findViewById(R.id.etOrderAccounts)
        tvSummary = findViewById(R.id.tvOrderSummary)
        llEstimateCard = findViewById(R.id.llEstimateCard)
        tvEstimateTotal = findViewById(R.id.tvEstimateTotal)
        tvEstimateDetail = findViewById(R.id.tvEstimateDetail)
        btnCancel = findViewById(R.id.btnOrderCancel)
        btnSend = findViewById(R.id.btnOrderSend)

        btnCancel.setOnClickListener(OrderSchedulingClickListener(this, 0))
    }

    private fun setupUi() {
        tvTitle.text = if (type == 2) "退单" else "派单"

        tvPriceLabel?.text = if (type == 2) "单价" else "派单价格"
        tvAccountsLabel?.text = if (type == 2) "退单账号" else "派单账号"
        tvAccountsTip?.text = if (type == 2) {
            "每行输入一个账号，支持多个账号批量退单"
        } else {
            "每行输入一个账号，支持多个账号批量发单"
        }

        etPrice.hint = if (type == 2) "请输入单价"
        else "请输入派单价格"
        etAccounts.hint = if (type == 2) "请输入退单账号（每行一个账号，支持多个账号，多账号换行输入）"
        else "请输入派单账号（每行一个账号，支持多个账号，多账号换行输入）"

        // one watcher shared by both inputs keeps the summary up to date
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                refreshSummary()
            }
        }
        etPrice.addTextChangedListener(watcher)
        etAccounts.addTextChangedListener(watcher)

        // 从缓存加载上次输入的单价
        val cachedPrice = pricePrefs.getString(priceCacheKey(), null)
        if (!cachedPrice.isNullOrBlank()) {
            // setText fires the watcher, so the summary updates at once; the selection call puts
            // the cursor after the prefilled value.
            etPrice.setText(cachedPrice)
            etPrice.setSelection(cachedPrice.length)
        }

        // This call is needed when no price was cached, because then the watcher has not fired and
        // the button state has not been set yet.
        refreshSummary()
        btnSend.setOnClickListener(OrderSchedulingClickListener(this, 1))
    }

    private fun refreshSummary() {
        // Example: price "2.5" and accounts "a\n\n b " give count 2, "2.50" and total "5.00"; a
        // non-numeric price becomes 0.0 but is still not blank, so it counts as filled.
        val price = etPrice.text?.toString()?.trim().orEmpty()
        val accounts = parseAccounts()
        val count = accounts.size
        val unitPrice = price.toDoubleOrNull() ?: 0.0
        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        val priceStr = String.format(Locale.US, "%.2f", unitPrice)
        val total = String.format(Locale.US, "%.2f", unitPrice * count)
        tvSummary.text = "单价：$priceStr  账号数量：$count  总价：$total"

        // 有单价和账号时显示预估金额卡片
        val hasData = price.isNotBlank() && accounts.isNotEmpty()
        llEstimateCard?.visibility = if (hasData) View.VISIBLE else View.GONE
        if (hasData) {
            tvEstimateTotal?.text = "¥ $total"
            tvEstimateDetail?.text = "单价¥$priceStr x ${count}个账号"
        }

        // while sending the button stays disabled; otherwise enable it once both fields are filled
        if (!isSending) {
            val canSend = price.isNotBlank() && accounts.isNotEmpty()
            btnSend.isEnabled = canSend
            btnSend.alpha = if (canSend) 1f else 0.5f
        }
    }

    private fun parseAccounts(): List<String> {
        val text = etAccounts.text?.toString().orEmpty()
        // Each line is trimmed and blank lines are dropped; duplicate accounts are kept, and each
        // one counts toward the total.
        return text.split("\n").map { it.trim() }.filter { it.isNotEmpty() }
    }

    fun sendOrder() {
        // prevent double-submit
        if (isSending) return

        // These checks run before isSending is set, so an early return leaves the button usable.
        if (chatId <= 0) {
            ToastUtils.showText(this, "房间未创建")
            return
        }
        val price = etPrice.text?.toString()?.trim().orEmpty()
        val accounts = parseAccounts()
        if (price.isBlank() || accounts.isEmpty()) {
            ToastUtils.showText(this, "请输入单价和账号")
            return
        }
        // The accounts go to the server joined by commas, e.g. ["a","b"] becomes "a,b".
        val accountStr = accounts.joinToString(",")

        // disable send button while sending
        isSending = true
        btnSend.isEnabled = false
        btnSend.alpha = 0.5f
        AppLogger.d("OrderScheduling", "Sending: chatId=$chatId, price=$price, accounts count=${accounts.size}, type=$type")
        AppLogger.d("OrderScheduling", "Accounts payload: $accountStr")

        NetworkManager.submitOrderScheduling(chatId, price, accountStr, type, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                // save price to cache
                pricePrefs.edit().putString(priceCacheKey(), price).apply()
                runOnUiThread {
                    // The flag is cleared on the UI thread, where refreshSummary also reads it.
                    isSending = false
                    ToastUtils.showIosSuccess(this@OrderSchedulingActivity, if (type == 2) "退单发送成功" else "派单发送成功")
                    setResult(RESULT_OK)
                    finish()
                }
            }

            override fun onError(error: String) {
                // Unlike onSuccess, this path does not finish the activity itself; it hands the
                // message to a runnable on the UI thread.
                runOnUiThread(UiCallbackRunnable(15, this@OrderSchedulingActivity, error))
            }
        })
    }

    /**
     * isSending is cleared before refreshSummary runs, otherwise refreshSummary would skip
     * re-enabling the send button.
     */
    fun showMessage(error: String) {
        isSending = false
        ToastUtils.showText(this, error)
        // restore button state
        refreshSummary()
    }
}
