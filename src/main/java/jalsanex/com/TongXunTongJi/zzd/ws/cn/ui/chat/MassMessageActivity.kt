/*
 * Lets the user send one message to several group groupings at once: text, images or both.
 * Groupings can arrive in the launching intent or be picked in a full-screen dialog that loads the
 * list from NetworkManager. The chosen groupings live in selectedGroupings, which the chip adapter
 * and the dialog's confirm button share. Each picked or captured image is uploaded as soon as it
 * is chosen and is tracked in selectedImages until its server id comes back. Sending is refused
 * until every image has a server id; after a confirm dialog, the text and comma-joined grouping
 * and image ids go to NetworkManager.sendMassMessage.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.GroupingSelectionAdapter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.getTrimmedText
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGrouping
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.UploadData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.FileUtils
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager

import java.io.File

class MassMessageActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra keys: the first holds one GroupGrouping, the second an ArrayList of them;
         * onCreate reads both, and a non-empty list replaces the single one.
         */
        private const val EXTRA_INITIAL_GROUPING = "extra_initial_grouping"
        private const val EXTRA_INITIAL_GROUPINGS = "extra_initial_groupings"

        /**
         * Storing the server id is what marks the item as uploaded; sendMassMessage counts items
         * without one as still uploading.
         */
        @JvmStatic
        fun onImageUploaded(imageItem: ImageItem, data: UploadData) {
            imageItem.serverId = data.id
        }

        // Fills filteredGroups with the groups whose name contains the trimmed query (all groups if it is empty).
        @JvmStatic
        fun renderGroupingList(
            filteredGroups: MutableList<GroupGrouping>,
            allGroups: List<GroupGrouping>,
            adapter: GroupingSelectionAdapter,
            query: String?
        ) {
            // A null query becomes empty, so null and blank queries both show every group.
            val q = query?.trim().orEmpty()
            filteredGroups.clear()
            if (q.isEmpty()) {
                filteredGroups.addAll(allGroups)
            } else {
                // The match is a case-sensitive substring test, and a group with a null name never
                // matches a non-empty query.
                filteredGroups.addAll(allGroups.filter { it.name?.contains(q) == true })
            }
            // The whole list is replaced, so the adapter is refreshed as a whole rather than by
            // item.
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The same list instance is handed to GroupGroupingAdapter2, so it is always changed in place
     * (clear/addAll) and followed by updateSelectedView, never reassigned.
     */
    internal val selectedGroupings = mutableListOf<GroupGrouping>()
    /**
     * Kept in the order images were picked and shared with imageAdapter; an item whose serverId is
     * still null has not finished uploading.
     */
    internal val selectedImages = mutableListOf<ImageItem>()
    /**
     * The FileProvider uri of the capture in progress, read again when the TakePicture result
     * arrives; null if the uri could not be built.
     */
    private var cameraUri: Uri? = null

    private lateinit var tvSelectedCount: TextView
    private lateinit var etMessage: EditText
    private lateinit var tvCharCount: TextView
    private lateinit var btnSend: Button
    private lateinit var rvSelectedGroupings: RecyclerView
    private lateinit var selectedGroupingAdapter: GroupGroupingAdapter2
    private lateinit var rvImages: RecyclerView
    private lateinit var ivAddImage: ImageView
    internal lateinit var imageAdapter: ImageGridAdapter
    /**
     * Set from onBind each time the grouping dialog opens and checked through isShowing, which
     * keeps a second copy from opening.
     */
    internal var selectGroupingDialog: Dialog? = null

    /**
     * AndroidX requires launchers to be registered before the activity starts, which is why they
     * are field initializers and not created in click handlers.
     */
    internal val pickImageLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent(), MassMessageResultCallback(this, 0) as ActivityResultCallback<Uri?>)

    fun onFilePicked(uri: Uri?) {
        // A null uri is ignored; any other uri goes straight to upload.
        uri?.let { uploadImage(it) }
    }

    private val takePictureLauncher = registerForActivityResult(
        ActivityResultContracts.TakePicture(), MassMessageResultCallback(this, 1) as ActivityResultCallback<Boolean>)

    fun onTakePictureResult(success: Boolean) {
        if (success) {
            // On failure nothing is uploaded; the uri is used only when the camera reports
            // success.
            cameraUri?.let { uploadImage(it) }
        }
    }

    internal val requestCameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(), MassMessageResultCallback(this, 2) as ActivityResultCallback<Boolean>)

    fun onCameraPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            openCamera()
        } else {
            ToastUtils.showText(this, "需要相机权限才能拍照")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mass_message)
        val root = findViewById<View>(android.R.id.content)
        applySystemBarInsets(root)

        // The value is added only if it really is a GroupGrouping; anything else is dropped.
        intent.getSerializableExtra(EXTRA_INITIAL_GROUPING)?.let {
            if (it is GroupGrouping) {
                selectedGroupings.add(it)
            }
        }

        intent.getSerializableExtra(EXTRA_INITIAL_GROUPINGS)?.let {
            // The safe cast only checks for ArrayList; the element type is not checked at runtime.
            val list = it as? ArrayList<GroupGrouping>
            if (!list.isNullOrEmpty()) {
                selectedGroupings.clear()
                selectedGroupings.addAll(list)
            }
        }

        // Runs after the extras are read, so the first updateSelectedView already shows the
        // initial groupings.
        initView()
    }

    /**
     * Converts dp to pixels; for example, 8 at density 2.75 gives 22.0.
     */
    private fun dp(value: Int): Float = value * resources.displayMetrics.density

    private fun Int?.orZero(): Int = this ?: 0

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "批量群发"
        findViewById<View>(R.id.btn_back).setOnClickListener {
            finish()
        }
        findViewById<View>(R.id.iv_add).visibility = View.GONE

        tvSelectedCount = findViewById(R.id.tv_selected_count)
        etMessage = findViewById(R.id.et_message)
        tvCharCount = findViewById(R.id.tv_char_count)
        btnSend = findViewById(R.id.btn_send)
        rvSelectedGroupings = findViewById(R.id.rv_selected_groupings)

        // Row direction with wrap puts the grouping chips side by side and moves them onto a new
        // line when the row is full.
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        flexboxLayoutManager.flexDirection = FlexDirection.ROW
        flexboxLayoutManager.flexWrap = FlexWrap.WRAP
        rvSelectedGroupings.layoutManager = flexboxLayoutManager

        selectedGroupingAdapter = GroupGroupingAdapter2(selectedGroupings, MassMessageAction(this, 0))
        rvSelectedGroupings.adapter = selectedGroupingAdapter

        findViewById<View>(R.id.card_select_grouping).setOnClickListener {
            showSelectGroupingDialog()
        }

        updateSelectedView()

        // The counter shows how much of the 200-character budget is left; for example, 15
        // characters show 185.
        val initialCount = 200 - etMessage.text?.length.orZero()
        tvCharCount.text = "$initialCount"

        etMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Recomputed on every edit; a null sequence counts as length 0 and shows 200.
                val remaining = 200 - (s?.length ?: 0)
                tvCharCount.text = "$remaining"
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        rvImages = findViewById(R.id.rv_images)
        ivAddImage = findViewById(R.id.iv_add_image)
        rvImages.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The delete callback removes by adapter position and then refreshes the whole grid.
        imageAdapter = ImageGridAdapter(selectedImages) { position ->
            selectedImages.removeAt(position)
            imageAdapter.notifyDataSetChanged()
        }
        rvImages.adapter = imageAdapter

        ivAddImage.setOnClickListener {
            showAddImageActionSheet()
        }

        btnSend.setOnClickListener {
            sendMassMessage()
        }
    }

    /**
     * Builds a bottom sheet: transparent background, full width, wrapped height, pinned to the
     * bottom, closed by back or an outside touch.
     */
    fun showAddImageActionSheet() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_add_image_action_sheet, null)
        val dialog = Dialog(this, R.style.CustomDialog)
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        dialog.setCancelable(true)
        try {
            dialog.setCanceledOnTouchOutside(true)
        } catch (_: Throwable) {
        }
        val window = dialog.window
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        }

        dialogView.findViewById<View>(R.id.btn_take_photo).setOnClickListener(MassMessageDialogClickListener(dialog, this, 0))

        dialogView.findViewById<View>(R.id.btn_choose_album).setOnClickListener(MassMessageDialogClickListener(dialog, this, 1))

        dialogView.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * The sheet is dismissed before the permission flow starts, so the rationale dialog is not
     * stacked on top of it.
     */
    fun onTakePhotoClick(dialog: Dialog) {
        dialog.dismiss()
        checkCameraPermission()
    }

    fun onChooseAlbumClick(dialog: Dialog) {
        dialog.dismiss()
        // No runtime permission is requested on this path; the rationale confirm leads straight to
        // the GetContent picker.
        showImagePickerRationale()
    }

    private fun checkCameraPermission() {
        // Once the permission is granted the camera opens at once; both other branches show the
        // same rationale, whose confirm starts the system request, and the answer comes back in
        // onCameraPermissionResult.
        when {
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED -> {
                openCamera()
            }
            shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) -> {
                showCameraPermissionRationale()
            }
            else -> {
                showCameraPermissionRationale()
            }
        }
    }

    private fun openCamera() {
        // Uses the external cache and falls back to internal cache when externalCacheDir is null;
        // the timestamp gives each capture its own file.
        val file = File(externalCacheDir ?: cacheDir, "mass_msg_camera_${System.currentTimeMillis()}.jpg")
        val uri = try {
            // The authority must match a provider declared as packageName + ".fileprovider"; any
            // exception while building the uri turns into null.
            FileProvider.getUriForFile(this, "${applicationContext.packageName}.fileprovider", file)
        } catch (e: Exception) {
            null
        }
        // Assigned even when null, so a uri left over from an earlier capture can never be
        // uploaded by mistake.
        cameraUri = uri
        if (uri == null) {
            ToastUtils.showText(this, "拍摄初始化失败")
            return
        }
        takePictureLauncher.launch(uri)
    }

    private fun showCameraPermissionRationale() {
        SkyDialogs.showIosConfirm(this, "需要相机权限", "拍照功能需要使用相机来拍摄照片，请授予相机权限", "取消", "授权", 2131099782,
            key = "camera_permission_rationale",
            onConfirm = {
                requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            })
    }

    private fun showImagePickerRationale() {
        // The key contains the current time, so it differs on every call, unlike the fixed camera
        // key.
        SkyDialogs.showIosConfirm(this, "访问相册", "需要访问您的相册以选择要群发的图片", "取消", "继续",
            key = "mass_album_${System.currentTimeMillis()}",
            onConfirm = {
                pickImageLauncher.launch("image/*")
            })
    }

    fun showSelectGroupingDialog() {
        // A second tap while the dialog is open does nothing.
        if (selectGroupingDialog?.isShowing == true) {
            return
        }

        val dialogView = layoutInflater.inflate(R.layout.dialog_select_grouping, null)
        val etSearch = dialogView.findViewById<EditText>(R.id.etSearch)
        val rv = dialogView.findViewById<RecyclerView>(R.id.rvGroups)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        val btnConfirm = dialogView.findViewById<Button>(R.id.btnConfirm)

        // tempInitial is the live selection list, not a copy; only the ids are copied into
        // tempSelectedIds, so changes made in the dialog reach selectedGroupings only on confirm.
        val tempInitial = selectedGroupings
        val tempSelectedIds = LinkedHashSet<Int>().apply {
            addAll(tempInitial.map { it.id })
        }

        // Stays empty until the fetch succeeds, so filtering before then shows nothing.
        val tempAllGroups = arrayListOf<GroupGrouping>()
        val tempFilteredGroups = arrayListOf<GroupGrouping>()
        val adapter = GroupingSelectionAdapter(tempFilteredGroups, tempSelectedIds)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter

        etSearch.addTextChangedListener(GroupingSearchWatcher(tempFilteredGroups, tempAllGroups, adapter))

        SkyDialogs.showFullScreenDialog(
            activity = this,
            view = dialogView,
            key = "mass_select_grouping",
            onBind = { dialog ->
                selectGroupingDialog = dialog
                btnCancel.setOnClickListener {
                    dialog.dismiss()
                }
                btnConfirm.setOnClickListener {
                    selectedGroupings.clear()
                    // Rebuilds the selection from the fetched list, in its order; for example,
                    // selected {3,7} with fetched [7,3,9] becomes [7,3]. Selected groups missing
                    // from the fetched list, or all of them if the fetch has not finished, are
                    // dropped.
                    selectedGroupings.addAll(tempAllGroups.filter { tempSelectedIds.contains(it.id) })
                    updateSelectedView()
                    dialog.dismiss()
                }
            }
        )

        // The list is fetched again every time the dialog opens, after the dialog is already on
        // screen.
        NetworkManager.getGroupGroupingList("", callback = object : NetworkManager.Callback<List<GroupGrouping>> {
            override fun onSuccess(data: List<GroupGrouping>) {
                runOnUiThread {
                    tempAllGroups.clear()
                    if (data != null) {
                        tempAllGroups.addAll(data)
                    }
                    // Applies the text already in the search box, so a query typed before the data
                    // arrived still filters the result.
                    renderGroupingList(tempFilteredGroups, tempAllGroups, adapter, etSearch.text?.toString())
                }
            }

            override fun onError(message: String) {
                runOnUiThread(MassMessageTask(this@MassMessageActivity, message))
            }
        })
    }

    fun onGroupingListError(message: String) {
        ToastUtils.showText(this, message)
    }

    internal fun updateSelectedView() {
        // The label is fixed text and does not show a count; only the chip list changes.
        tvSelectedCount.text = "选中的分组"
        selectedGroupingAdapter.notifyDataSetChanged()
    }

    fun sendMassMessage() {
        // Trimmed, so whitespace-only input counts as empty.
        val message = etMessage.getTrimmedText()
        val imgIds = selectedImages.mapNotNull { it.serverId }

        // For example, no text and one image still uploading gives an empty imgIds, so this
        // message appears rather than the uploading one.
        if (message.isEmpty() && imgIds.isEmpty()) {
            ToastUtils.showText(this, "请输入消息内容或添加图片")
            return
        }

        // Images without a server id are still uploading.
        if (selectedImages.size > imgIds.size) {
            ToastUtils.showText(this, "图片正在上传中，请稍候...")
            return
        }

        // With no grouping chosen, the picker opens at once so the user can fix it.
        if (selectedGroupings.isEmpty()) {
            ToastUtils.showText(this, "发送失败：请选择要发送消息的群分组")
            showSelectGroupingDialog()
            return
        }

        // Grouping ids are joined with commas, for example 4 and 9 become "4,9"; with no images
        // the image string is empty. The message and image ids are taken when Send is tapped, but
        // the groupings are read when the dialog is confirmed.
        SkyDialogs.showIosConfirm(this,
            "确认发送",
            "确定要向选中的 ${selectedGroupings.size} 个分组发送消息吗？",
            "取消",
            "发送",
            2131099715,
            key = "mass_send_confirm",
            onConfirm = {
                doSend(message, selectedGroupings.map { it.id }.joinToString(","), imgIds.joinToString(","))
            })
    }

    private fun uploadImage(uri: Uri) {
        val file = FileUtils.getFileFromUri(this, uri)
        // If the uri cannot be turned into a file, nothing is added to the grid.
        if (file != null) {
            val imageItem = ImageItem(uri)
            selectedImages.add(imageItem)
            // The item was just appended, so its position is the last index.
            val position = selectedImages.size - 1
            imageAdapter.notifyItemInserted(position)

            NetworkManager.uploadFile(file, object : NetworkManager.Callback<UploadData> {
                override fun onSuccess(data: UploadData) {
                    runOnUiThread(UiCallbackRunnable(9, imageItem, data))
                }

                override fun onError(message: String) {
                    runOnUiThread {
                        ToastUtils.showText(this@MassMessageActivity, "上传失败: $message")
                        // The item is removed by reference rather than by index, so images deleted
                        // while this upload ran cannot make it remove the wrong item.
                        selectedImages.remove(imageItem)
                        imageAdapter.notifyDataSetChanged()
                    }
                }
            })
        } else {
            ToastUtils.showText(this, "无法读取文件")
        }
    }

    fun doSend(message: String, ids: String, imageIds: String) {
        // On success a toast is shown and the activity closes; errors go to MassMessageTask on the
        // UI thread.
        NetworkManager.sendMassMessage(message, ids, imageIds, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread {
                    ToastUtils.showSuccess(this@MassMessageActivity, "发送成功")
                    finish()
                }
            }

            override fun onError(message: String) {
                runOnUiThread(MassMessageTask(message, this@MassMessageActivity))
            }
        })
    }

    fun onSendError(message: String) {
        val rawError = message
        // A server error that mentions both the choose prompt and group grouping is handled like
        // the local empty-selection check, reopening the picker; any other error is shown with the
        // raw message appended.
        if (rawError.contains("请选择") && rawError.contains("群分组")) {
            ToastUtils.showText(this, "发送失败：请选择要发送消息的群分组")
            showSelectGroupingDialog()
        } else {
            ToastUtils.showText(this, "发送失败: $message")
        }
    }
}
