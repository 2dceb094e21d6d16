/*
 * Shows a fixed list of report categories for one group chat and sends the chosen category as a
 * report. A row tap is passed to the adapter's callback object. showReportConfirmDialog opens a
 * full-width confirm dialog anchored to the bottom for one category. onReportSubmitClick dismisses
 * that dialog and calls submitReport, which shows a loading state and then calls
 * NetworkManager.reportGroup. Results return on the main thread: onReportSuccess hides loading,
 * shows a success dialog and posts a delayed task after 1500 ms, while showMessage hides loading
 * and shows the error as a toast.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.click.ActionClickListener
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.DispatchLambda
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class ReportGroupActivity : BaseActivity() {
    
    private lateinit var rvReportTypes: RecyclerView
    private lateinit var reportAdapter: StringListAdapter
    
    /**
     * Stays 0 if the intent has no chat_id extra.
     */
    private var chatId: Int = 0
    private var groupName: String = ""
    
    // 举报类型列表
    private val reportTypes = listOf(
        "色情低俗",
        "政治敏感",
        "诈骗行为",
        "种族歧视",
        "违法犯罪",
        "强抗攻击",
        "广告内容",
        "青少年不易",
        "其他违规"
    )
    
    companion object {
        private const val EXTRA_CHAT_ID = "chat_id"
        private const val EXTRA_GROUP_NAME = "group_name"

        /** The confirm dialog's OK button. */
        @JvmStatic
        fun onReportSubmitClick(dialog: android.app.Dialog, activity: ReportGroupActivity, reason: String, view: android.view.View) {
            // The dialog is closed first, then submitReport shows loading and starts the request.
            dialog.dismiss()
            activity.submitReport(reason)
        }
    }
    
    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_group)

        applySystemBarInsets(findViewById(R.id.root), true)
        
        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        groupName = intent.getStringExtra(EXTRA_GROUP_NAME) ?: ""
        
        initView()
    }
    
    @SuppressLint("SetTextI18n")
    private fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "举报聊天室"
        
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        
        rvReportTypes = findViewById(R.id.rvReportTypes)
        rvReportTypes.layoutManager = LinearLayoutManager(this)
        
        // The adapter gets the category list and a callback object that holds this activity, which
        // it uses for row taps.
        reportAdapter = StringListAdapter(reportTypes, DispatchLambda(14, this))
        
        rvReportTypes.adapter = reportAdapter
    }
    
    @SuppressLint("InflateParams", "SetTextI18n", "MissingInflatedId")
    fun showReportConfirmDialog(reportType: String) {
        val dialogView = LayoutInflater.from(this)
            .inflate(R.layout.dialog_confirm_block, null)
        
        // 设置标题显示标题文本
        dialogView.findViewById<TextView>(R.id.tvBlockTitle).text = "确定要举报该群聊「$reportType」吗？"
        
        val tvOk = dialogView.findViewById<TextView>(R.id.tvOk)
        tvOk.text = "确定"
        val tvCancel = dialogView.findViewById<TextView>(R.id.tvCancel)
        
        val dialog = android.app.Dialog(this, R.style.TopCenterDialog).apply {
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
            setContentView(dialogView)
            // Back or a tap outside closes the dialog without reporting anything.
            setCancelable(true)
            window?.let {
                // Zero padding and a transparent background let the content fill the window's full
                // width, with a wrapped height, at the bottom centre.
                it.decorView.setPadding(0, 0, 0, 0)
                it.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(Color.TRANSPARENT))
                it.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT)
                it.setGravity(Gravity.BOTTOM.or(Gravity.CENTER_HORIZONTAL))
            }
        }
        
        // The listener is given the dialog, this activity and the category, so it can act on this
        // one choice.
        tvOk.setOnClickListener(ActionClickListener(dialog, this, reportType, 9))
        
        tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        
        dialog.show()
    }
    
    private fun submitReport(type: String) {
        // The two result methods, onReportSuccess and showMessage, each hide this again.
        showLoading()
        NetworkManager.reportGroup(chatId, type, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread(ReportGroupTask(this@ReportGroupActivity, 0))
            }
            
            override fun onError(error: String) {
                runOnUiThread(UiCallbackRunnable(18, this@ReportGroupActivity, error))
            }
        })
    }

    fun onReportSuccess() {
        hideLoading()
        showSuccessDialog("举报成功，我们会尽快处理")
        // 延迟关闭页面
        Handler(Looper.getMainLooper()).postDelayed(ReportGroupTask(this, 1), 1500)
    }

    /**
     * Called for a failed report: the category stays selectable, so the user can try again.
     */
    fun showMessage(error: String) {
        hideLoading()
        ToastUtils.showText(this, "举报失败: $error")
    }
}
