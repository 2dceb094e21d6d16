/*
 * Collects feedback text, a contact string and up to four picked images, then submits them in two
 * stages. On submit it checks both fields and disables the button. Images are copied to cache
 * files and uploaded one by one through NetworkManager.uploadFile. Once every image has either
 * succeeded or failed, NetworkManager.submitFeedback sends the text with the uploaded paths joined
 * by commas. selectedImages feeds the grid adapter, contentSubmitted makes sure each upload round
 * submits only once, and a successful submit clears the form and re-enables the button.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import android.net.Uri
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.getTrimmedText
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.UploadData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlin.io.copyTo

class FeedbackActivity : AppCompatActivity() {
    
    private lateinit var etContent: EditText
    private lateinit var etContact: EditText
    private lateinit var btnSubmit: TextView
    private lateinit var rvImages: RecyclerView
    @JvmField val selectedImages = mutableListOf<Uri>()
    @JvmField val maxImages = 4
    private lateinit var imageAdapter: FeedbackImageAdapter
    /**
     * Cleared at the start of every upload round; checkUploadCompletion flips it with
     * compareAndSet, so only one completion callback per round can submit.
     */
    private val contentSubmitted = AtomicBoolean(false)
    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the activity starts. A null uri (picker cancelled) is ignored, and once four images
     * are held a fifth pick is refused with a toast.
     */
    val pickMedia = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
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
        setContentView(R.layout.z_l)

        initViews()
    }

    private fun initViews() {
        // 标题
        findViewById<TextView>(R.id.tv_title).text = "意见反馈"
        
        // 返回按钮
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        
        etContent = findViewById(R.id.et_content)
        etContact = findViewById(R.id.et_contact)
        btnSubmit = findViewById(R.id.tv_submit)
        rvImages = findViewById(R.id.rv_images)
        
        // 初始化图片列表
        rvImages.layoutManager = GridLayoutManager(this, 4)
        // The adapter gets the activity itself rather than a copy of the list.
        imageAdapter = FeedbackImageAdapter(this)
        rvImages.adapter = imageAdapter
        
        btnSubmit.setOnClickListener {
            submitFeedback()
        }
    }

    /**
     * 显示选择图片前的相册访问说明
     */
    fun showImagePickerRationale() {
        SkyDialogs.showIosConfirm(
            activity = this,
            title = "访问相册",
            message = "需要访问您的相册以选择反馈截图",
            cancelText = "取消",
            confirmText = "继续",
            key = "feedback_album_${System.currentTimeMillis()}",
            onConfirm = { pickMedia.launch("image/*") }
        )
    }

    fun submitFeedback() {
        val content = etContent.getTrimmedText()
        val contact = etContact.getTrimmedText()

        // Content is checked before contact, so an empty form only reports the missing content.
        if (content.isEmpty()) {
            ToastUtils.showText(this, "请输入您的意见或建议")
            return
        }

        if (contact.isEmpty()) {
            ToastUtils.showText(this, "请输入手机号")
            return
        }

        // The button stays disabled until submitContent's error path or onSubmitSuccess turns it
        // back on, which blocks a second tap from starting a parallel round.
        btnSubmit.isEnabled = false
        btnSubmit.text = "正在上传..."
        
        // 先上传图片，再提交反馈
        if (selectedImages.isEmpty()) {
            // With no images, the image-URL argument is an empty string and the upload stage is
            // skipped.
            submitContent(content, contact, "")
        } else {
            uploadImagesAndSubmit(content, contact)
        }
    }
    
    /**
     * Every selected uri ends in exactly one increment, either completed or failed. With three
     * images where two upload and one fails, the last callback sees 2 + 1 == 3 and submits with
     * two paths.
     */
    private fun uploadImagesAndSubmit(content: String, contact: String) {
        val uploadedUrls = mutableListOf<String>()
        val completedCount = AtomicInteger(0)
        val totalCount = selectedImages.size
        val failedCount = AtomicInteger(0)
        contentSubmitted.set(false)
        
        selectedImages.forEach { uri ->
            val file = uriToFile(uri)
            if (file != null) {
                NetworkManager.uploadFile(
                    file,
                    object : NetworkManager.Callback<UploadData> {
                        override fun onSuccess(data: UploadData) {
                            // 保存图片路径
                            synchronized(uploadedUrls) {
                                uploadedUrls.add(data.path)
                            }
                            completedCount.incrementAndGet()
                            
                            // 检查是否所有图片都上传完成
                            checkUploadCompletion(totalCount, completedCount, failedCount,
                                uploadedUrls, content, contact)
                        }
                        
                        override fun onError(error: String) {
                            failedCount.incrementAndGet()
                            checkUploadCompletion(totalCount, completedCount, failedCount,
                                uploadedUrls, content, contact)
                        }
                    }
                )
            } else {
                // An image that could not be copied still counts toward the total; without this
                // increment the sum could never reach totalCount and nothing would be submitted.
                failedCount.incrementAndGet()
                checkUploadCompletion(totalCount, completedCount, failedCount,
                    uploadedUrls, content, contact)
            }
        }
    }
    
    fun checkUploadCompletion(
        total: Int,
        completed: AtomicInteger,
        failed: AtomicInteger,
        urls: MutableList<String>,
        content: String,
        contact: String
    ) {
        // Both conditions are needed: the sum tells when the round is finished, and compareAndSet
        // stops a second caller that also sees the full count from submitting again.
        if (completed.get() + failed.get() == total && contentSubmitted.compareAndSet(false, true)) {
            runOnUiThread {
                if (failed.get() > 0) {
                    ToastUtils.showText(this, "${failed.get()}张图片上传失败，继续提交")
                }
                // Paths appear in the order uploads finished, not the order the images were
                // picked.
                submitContent(content, contact, urls.joinToString(","))
            }
        }
    }
    
    private fun uriToFile(uri: Uri): File? {
        return try {
            // If the resolver yields no stream, the method returns null, which the caller counts
            // as a failure.
            val inputStream = contentResolver.openInputStream(uri) ?: return null
            inputStream.use { input ->
                val file = File.createTempFile("upload_", ".jpg", cacheDir)
                file.outputStream().use { output -> input.copyTo(output) }
                file
            }
        } catch (e: Exception) {
            // Any read or write error becomes null rather than an exception.
            null
        }
    }
    
    private fun submitContent(content: String, contact: String, imageUrls: String) {
        // Posts FeedbackTask with kind 0 to the UI thread before the network request is made.
        runOnUiThread(FeedbackTask(this, 0))
            NetworkManager.submitFeedback(
                content,
                contact,
                imageUrls,
                object : NetworkManager.Callback<String> {
                    override fun onSuccess(data: String) {
                        runOnUiThread(FeedbackTask(this@FeedbackActivity, 1))
                    }

                    override fun onError(error: String) {
                        // On failure the button is restored and the form is kept, so the user can
                        // retry with the same input.
                        runOnUiThread {
                            btnSubmit.isEnabled = true
                            btnSubmit.text = "提交"
                            ToastUtils.showText(this@FeedbackActivity, "提交失败: $error")
                        }
                    }
                }
            )
        
    }

    fun showSubmittingLabel() {
        btnSubmit.text = "正在提交..."
    }

    /**
     * Clears both fields and the image list, refreshes the grid, and after 1500 ms posts
     * FeedbackTask with kind 2 through the button.
     */
    fun onSubmitSuccess() {
        btnSubmit.isEnabled = true
        btnSubmit.text = "提交"
        ToastUtils.showSuccess(this, "提交成功！感谢您的反馈。")
        etContent.setText("")
        etContact.setText("")
        selectedImages.clear()
        imageAdapter.notifyDataSetChanged()
        btnSubmit.postDelayed(FeedbackTask(this, 2), 1500)
    }

}
