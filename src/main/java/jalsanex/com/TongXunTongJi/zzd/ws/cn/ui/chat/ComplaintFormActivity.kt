/*
 * Collects a complaint about a chat: a description of up to 200 characters, one to ten picked
 * images and an 11-digit mobile number. On submit, each image is copied into a cache file and
 * uploaded on its own. Shared counters track each upload result, and only the last result hands
 * the collected ids to `onImageUploaded` on the UI thread. That method then sends the complaint
 * with the ids joined by commas. On success the success screen opens; on failure the submit button
 * is re-enabled.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.getTrimmedText
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.UploadData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class ComplaintFormActivity : BaseActivity() {

    companion object {
        private const val EXTRA_CHAT_ID = "chat_id"
        private const val EXTRA_CHAT_NAME = "chat_name"
        private const val EXTRA_TYPE_ID = "type_id"
        private const val EXTRA_TYPE_TITLE = "type_title"
        private const val EXTRA_TYPE_INPUT = "type_input"

        @JvmStatic
        fun onBackClick(activity: ComplaintFormActivity, view: android.view.View) = activity.finish()

        @JvmStatic
        fun onSubmitClick(activity: ComplaintFormActivity, view: android.view.View) = activity.submitComplaint()

        /** Runs on the UI thread once every upload has finished or failed. */
        @JvmStatic
        fun onImageUploaded(failed: AtomicInteger, ids: List<*>?, activity: ComplaintFormActivity, content: String?, phone: String?) {
            val uploaded = ids.orEmpty()
            if (failed.get() > 0 && uploaded.isEmpty()) {
                activity.btnSubmit.isEnabled = true; activity.btnSubmit.text = "提交"
                ToastUtils.showText(activity, "图片上传失败，请重试")
                return
            }
            if (failed.get() > 0) ToastUtils.showText(activity, "${failed.get()}张图片上传失败")
            activity.doSubmitComplaint(content.orEmpty(), uploaded.joinToString(","), phone.orEmpty())
        }
    }

    /**
     * Cap checked by the picker callback: a pick made when the list already has 10 images is
     * refused with a toast.
     */
    @JvmField val maxImages = 10
    @JvmField val selectedImages = mutableListOf<Uri>()
    private lateinit var etContent: android.widget.EditText
    lateinit var tvCharCount: TextView
    private lateinit var rvImages: RecyclerView
    private lateinit var etPhone: android.widget.EditText
    lateinit var btnSubmit: TextView
    private lateinit var tvContactLabel: TextView

    private var chatId = 0
    private var chatName: String? = null
    private var typeId = 0
    private var typeTitle: String = ""
    private var typeInput = 0

    private lateinit var imageAdapter: ComplaintImageAdapter
    /**
     * Set once per upload round so that only one completion callback starts the submit, even if
     * several uploads finish at the same moment.
     */
    private val uploadDone = AtomicBoolean(false)

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started.
     */
    val pickMedia = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri: Uri? ->
        if (uri != null) {
            if (selectedImages.size < maxImages) {
                selectedImages.add(uri)
                imageAdapter.notifyDataSetChanged()
            } else {
                ToastUtils.showText(this, "最多只能上传${maxImages}张图片")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consultation_form)

        // A missing extra leaves the id at 0 and the title empty.
        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        chatName = intent.getStringExtra(EXTRA_CHAT_NAME)
        typeId = intent.getIntExtra(EXTRA_TYPE_ID, 0)
        typeTitle = intent.getStringExtra(EXTRA_TYPE_TITLE) ?: ""
        typeInput = intent.getIntExtra(EXTRA_TYPE_INPUT, 0)

        initViews()
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "投诉举证"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(ComplaintClickListener(this, 0))
        etContent = findViewById(R.id.et_content)
        tvCharCount = findViewById(R.id.tv_char_count)
        // The counter shows the raw, untrimmed length against the 200 limit that `submitComplaint`
        // enforces on the trimmed text.
        etContent.addTextChangedListener(object : android.text.TextWatcher { override fun afterTextChanged(s: android.text.Editable?) { tvCharCount.text = "${s?.length ?: 0}/200" } override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {} override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {} })
        rvImages = findViewById(R.id.rv_images)
        rvImages.layoutManager = GridLayoutManager(this, 5)
        imageAdapter = ComplaintImageAdapter(this)
        rvImages.adapter = imageAdapter
        tvContactLabel = findViewById(R.id.tv_contact_label)
        val starText = android.text.SpannableString("*联系方式")
        val redText = ContextCompat.getColor(this, R.color.red_like)
        // Colors only the first character, the leading star, red.
        starText.setSpan(android.text.style.ForegroundColorSpan(redText), 0, 1, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvContactLabel.text = starText
        etPhone = findViewById(R.id.et_phone)
        btnSubmit = findViewById(R.id.btn_submit)
        btnSubmit.setOnClickListener(ComplaintClickListener(this, 1))
    }

    fun showImagePickerRationale() {
        // The timestamp gives each dialog a distinct tag. The trailing lambda opens the system
        // photo picker limited to images.
        SkyDialogs.showIosConfirm(this, "访问相册", "需要访问您的相册以上传投诉凭证图片", "取消", "继续", 0, false, "complaint_album_${System.currentTimeMillis()}", null) {
            pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
    }

    private fun submitComplaint() {
        // Empty content is allowed; only trimmed text longer than 200 characters is rejected.
        val content = etContent.getTrimmedText()
        if (content.isNotEmpty() && content.length > 200) {
            ToastUtils.showText(this, "投诉内容不能超过200字")
            return
        }
        if (selectedImages.isEmpty()) { ToastUtils.showText(this, "请上传至少一张图片"); return }
        val phone = etPhone.getTrimmedText()
        if (phone.isEmpty()) { ToastUtils.showText(this, "请输入联系方式"); return }
        // Needs 11 digits, starting with 1 and then 3 to 9. "13812345678" passes and "12812345678"
        // fails.
        if (!phone.matches(Regex("^1[3-9]\\d{9}$"))) { ToastUtils.showText(this, "请输入正确的手机号"); return }
        // Disabling the button blocks a second submit while the uploads run.
        btnSubmit.isEnabled = false; btnSubmit.text = "正在上传..."
        uploadImagesAndSubmit(content, phone)
    }

    private fun uploadImagesAndSubmit(content: String, phone: String) {
        // Resetting the flag lets a new round dispatch after an earlier attempt has already
        // finished.
        uploadDone.set(false)
        // The counters and the id list are shared by upload callbacks that may run on other
        // threads, so the list is only added to under its own lock.
        val uploadedIds = mutableListOf<String>(); val totalImages = selectedImages.size; val completedCount = AtomicInteger(0); val failedCount = AtomicInteger(0)
        for (uri in selectedImages) {
            // If an image cannot be copied, it counts as failed and completion is checked at once.
            // If every copy fails, the loop itself triggers `onImageUploaded`.
            val file = uriToFile(uri) ?: run { failedCount.incrementAndGet(); checkUploadCompletion(totalImages, completedCount, failedCount, uploadedIds, content, phone); continue }
            NetworkManager.uploadFile(file, object : NetworkManager.Callback<UploadData> {
                override fun onSuccess(data: UploadData) {
                    synchronized(uploadedIds) { uploadedIds.add(data.id.toString()) }
                    completedCount.incrementAndGet(); checkUploadCompletion(totalImages, completedCount, failedCount, uploadedIds, content, phone)
                }
                override fun onError(error: String) {
                    failedCount.incrementAndGet(); checkUploadCompletion(totalImages, completedCount, failedCount, uploadedIds, content, phone)
                }
            })
        }
    }

    fun checkUploadCompletion(total: Int, completed: AtomicInteger, failed: AtomicInteger, ids: List<String>, content: String, phone: String) {
        // Dispatches only when successes plus failures reach the total, for example 2 + 1 = 3.
        // `compareAndSet` lets just the first caller to see that sum through.
        if (completed.get() + failed.get() == total && uploadDone.compareAndSet(false, true)) runOnUiThread { onImageUploaded(failed, ids, this, content, phone) }
    }

    private fun doSubmitComplaint(content: String, imageIds: String, phone: String) {
        runOnUiThread(ComplaintSubmitRunnable(this, 0))
        // Empty content or an empty id string is sent as null rather than as an empty value.
        NetworkManager.submitComplaint(chatId, typeId, if (content.isNotEmpty()) content else null, if (imageIds.isNotEmpty()) imageIds else null, phone, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread(ComplaintSubmitRunnable(this@ComplaintFormActivity, 1))
            }
            override fun onError(error: String) {
                runOnUiThread(DispatchRunnable(9, this@ComplaintFormActivity, error))
            }
        })
    }

    fun updateSubmitButton() {
        btnSubmit.text = "正在提交..."
    }

    /**
     * `RESULT_OK` tells the caller the complaint was filed. This screen then opens the success
     * screen with `CLEAR_TOP` and closes itself.
     */
    fun onSubmitFinished() {
        setResult(android.app.Activity.RESULT_OK)
        val intent = Intent(this, ComplaintSuccessActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    /**
     * Restores the button so the user can try again after a failed submit.
     */
    internal fun showSubmitMessage(error: String) {
        btnSubmit.isEnabled = true; btnSubmit.text = "提交"
        ToastUtils.showText(this, "提交失败: $error")
    }

    /**
     * Copies the picked content into a new temp file in `cacheDir`, because the upload takes a
     * `File` and not a `Uri`. The `.jpg` suffix is used whatever the image format is. Returns null
     * if the resolver gives no stream or if any step throws.
     */
    private fun uriToFile(uri: Uri): File? {
        return try {
            val inputStream = contentResolver.openInputStream(uri) ?: return null
            val file = File.createTempFile("complaint_", ".jpg", cacheDir)
            inputStream.use { input -> FileOutputStream(file).use { output -> input.copyTo(output) } }; file
        } catch (e: Exception) { null }
    }
}
