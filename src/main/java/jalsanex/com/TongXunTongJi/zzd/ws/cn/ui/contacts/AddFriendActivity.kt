/*
 * Lets the user find another user by an 11-digit phone number, add people or join groups by
 * scanning a QR code, and show or save their own QR code. A search runs searchUser, then
 * NetworkManager.searchUser, then onSearchResult or the error branch; these switch between four
 * panels (default, result, empty, network error), with hideAllResultStates clearing them first. A
 * scan runs checkCameraPermission, startScanActivity, onActivityResult, handleScanResult,
 * NetworkManager.scanUrl and onScanResult, which picks the user or group handler by the "type"
 * field. Network callbacks move to the UI thread with runOnUiThread before touching views. The
 * search button, the clear icon and the retry link share showClearAfterSearch and lastSearchPhone.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.getTrimmedText
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.SearchUserResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.User
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.CustomCaptureActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.FriendRequestDetailActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupJoinInviteActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.NetworkUtils
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUrlSigner
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.zxing.integration.android.IntentIntegrator

class AddFriendActivity : BaseActivity() {

    private lateinit var etSearch: EditText
    private lateinit var btnSearch: Button
    private lateinit var ivClearSearch: ImageView
    private lateinit var ivMyQr: ImageView
    private lateinit var groupDefaultContent: Group

    private lateinit var llSearchResult: LinearLayout
    private lateinit var ivResultAvatar: ImageView
    private lateinit var tvResultName: TextView
    private lateinit var tvResultPhone: TextView
    private lateinit var llScan: LinearLayout
    private lateinit var llEmptyResult: LinearLayout
    private lateinit var llNetworkError: LinearLayout
    private lateinit var tvRetry: TextView

    private lateinit var ivUserAvatar: ImageView
    private lateinit var tvUserName: TextView
    private lateinit var tvUserRegion: TextView
    private lateinit var btnSaveQr: LinearLayout

    /**
     * The clear icon may show only after a search has finished, whether it succeeded or failed.
     * Starting a new search or clearing the box sets this back to false.
     */
    private var showClearAfterSearch = false
    /**
     * The last phone number the search button accepted. The retry link reuses it and does nothing
     * while it is empty, which is the case before any search and after clearing.
     */
    private var lastSearchPhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The keyboard stays closed when the screen opens, so the default panel is visible in
        // full.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.activity_add_friend)

        findViewById<TextView>(R.id.tv_title).text = "添加好友"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        etSearch = findViewById(R.id.et_search)
        btnSearch = findViewById(R.id.btn_search)
        ivClearSearch = findViewById(R.id.iv_clear_search)
        ivMyQr = findViewById(R.id.iv_my_qr)
        groupDefaultContent = findViewById(R.id.group_default_content)
        llSearchResult = findViewById(R.id.ll_search_result)
        ivResultAvatar = findViewById(R.id.iv_result_avatar)
        tvResultName = findViewById(R.id.tv_result_name)
        tvResultPhone = findViewById(R.id.tv_result_phone)
        llScan = findViewById(R.id.ll_scan)
        llEmptyResult = findViewById(R.id.ll_empty_result)
        llNetworkError = findViewById(R.id.ll_network_error)
        tvRetry = findViewById(R.id.tv_retry)
        ivUserAvatar = findViewById(R.id.iv_user_avatar)
        tvUserName = findViewById(R.id.tv_user_name)
        tvUserRegion = findViewById(R.id.tv_user_region)
        btnSaveQr = findViewById(R.id.btn_save_qr)

        // Both search fields are reset before the icon is recomputed, so the icon hides and the
        // default panel comes back in one step.
        ivClearSearch.setOnClickListener {
            etSearch.setText("")
            lastSearchPhone = ""
            showClearAfterSearch = false
            updateClearIconVisibility()
            showDefaultContent()
        }

        // The icon is re-evaluated on every edit. After a search, deleting all the text hides it,
        // and typing again shows it, because the flag is still true.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(e: Editable?) = updateClearIconVisibility()
        })

        btnSearch.setOnClickListener {
            val phone = etSearch.getTrimmedText()
            // Only the length is checked. A 10-character entry gets a toast; any 11 characters
            // reach the server, even if they are not digits.
            if (phone.length != 11) {
                ToastUtils.showText(this, "请输入11位手机号码")
                return@setOnClickListener
            }
            // The number is stored before the request so the retry link can repeat this exact
            // search. The flag is reset so the icon stays hidden while the request runs.
            lastSearchPhone = phone
            showClearAfterSearch = false
            updateClearIconVisibility()
            searchUser(phone)
        }

        tvRetry.setOnClickListener {
            if (lastSearchPhone.isNotEmpty()) searchUser(lastSearchPhone)
        }

        llScan.setOnClickListener { checkCameraPermission() }
        btnSaveQr.setOnClickListener { checkPermissionAndSaveQrCode() }

        // Both loads start in onCreate, independently of any search.
        loadMyQrCode()
        loadUserInfo()
    }

    private fun showDefaultContent() {
        llSearchResult.visibility = View.GONE
        llEmptyResult.visibility = View.GONE
        llNetworkError.visibility = View.GONE
        groupDefaultContent.visibility = View.VISIBLE
    }

    /**
     * The icon needs both a finished search and non-blank text. Text that is only spaces, such as
     * "   ", keeps it hidden.
     */
    fun updateClearIconVisibility() {
        ivClearSearch.visibility =
            if (showClearAfterSearch && etSearch.text.toString().isNotBlank()) View.VISIBLE else View.GONE
    }

    /**
     * The success value is passed to Glide as the image source for ivMyQr. Errors are ignored,
     * which leaves the view empty; saveQrCodeToGallery later reports that case.
     */
    private fun loadMyQrCode() {
        NetworkManager.getFriendQrcode(object : NetworkManager.Callback<String> {
            override fun onSuccess(data: String) {
                runOnUiThread {
                    // The callback can arrive after the screen has closed, and Glide rejects loads
                    // for a destroyed activity.
                    if (!isDestroyed && !isFinishing) {
                        Glide.with(this@AddFriendActivity)
                            .load(data)
                            .into(ivMyQr)
                    }
                }
            }

            override fun onError(error: String) {}
        })
    }

    /**
     * The region text is fixed and the name falls back to a placeholder when UserManager.name is
     * null. The corner radius is 12 dp in pixels; at density 3.0 that is 36 px.
     */
    private fun loadUserInfo() {
        tvUserName.text = UserManager.name ?: "未设置昵称"
        tvUserRegion.text = "中国大陆"

        val avatarUrl = UserManager.avatar
        if (avatarUrl.isNullOrEmpty()) {
            val radius = (12 * resources.displayMetrics.density).toInt()
            Glide.with(this)
                .load(R.drawable.default_avatar)
                .transform(CenterCrop(), RoundedCorners(radius))
                .into(ivUserAvatar)
        } else {
            // OssUrlSigner.resolveUrl hands back the URL to load in a callback, and Glide loads it
            // there.
            OssUrlSigner.resolveUrl(this, avatarUrl) { resolved ->
                val radius = (12 * resources.displayMetrics.density).toInt()
                Glide.with(this)
                    .load(resolved)
                    .transform(CenterCrop(), RoundedCorners(radius))
                    .into(ivUserAvatar)
            }
        }
    }

    /**
     * When the permission is missing, both branches show the rationale dialog. The system prompt
     * is reached only through that dialog's confirm button.
     */
    private fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            startScanActivity()
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            showCameraPermissionRationale()
        } else {
            showCameraPermissionRationale()
        }
    }

    /**
     * The launcher is registered as a property initializer, because the Activity Result API
     * requires registration before the activity is started.
     */
    val requestCameraPermissionLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.RequestPermission()
    ) { isGranted -> onPermissionResult(isGranted) }

    /**
     * After a denial, a false rationale flag means the system will not prompt again, so the user
     * is sent to the settings dialog instead. Otherwise a toast explains why the camera is needed.
     */
    fun onPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            startScanActivity()
        } else {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                showPermissionDeniedDialog()
            } else {
                ToastUtils.showText(this, "需要相机权限才能使用扫一扫功能")
            }
        }
    }

    /**
     * The argument 2131099782 is passed through to SkyDialogs unchanged. Confirming starts the
     * system permission request, whose answer arrives in onPermissionResult.
     */
    private fun showCameraPermissionRationale() {
        SkyDialogs.showIosConfirm(
            this,
            title = "需要相机权限",
            message = "扫一扫功能需要使用相机来识别二维码，请授予相机权限",
            cancelText = "取消",
            confirmText = "授权",
            2131099782,
            key = "camera_permission_rationale",
            onConfirm = {
                requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
        )
    }

    /**
     * Confirming opens this app's details page in system settings, built from a "package:" URI of
     * packageName.
     */
    private fun showPermissionDeniedDialog() {
        SkyDialogs.showIosConfirm(
            this,
            title = "相机权限已禁用",
            message = "您已禁用相机权限，无法使用扫一扫功能。请前往设置页面手动开启相机权限。",
            cancelText = "取消",
            confirmText = "去设置",
            2131099782,
            key = "camera_permission_denied",
            onConfirm = {
                startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", packageName, null)
                    )
                )
            }
        )
    }

    /**
     * The ZXing scanner is limited to QR codes, uses camera 0, beeps on success and keeps no
     * barcode image. Its result comes back through onActivityResult.
     */
    private fun startScanActivity() {
        val intentIntegrator = IntentIntegrator(this)
        intentIntegrator.setCaptureActivity(CustomCaptureActivity::class.java)
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
        intentIntegrator.setPrompt("将二维码放入框内，即可自动扫描")
        intentIntegrator.setCameraId(0)
        intentIntegrator.setBeepEnabled(true)
        intentIntegrator.setBarcodeImageEnabled(false)
        intentIntegrator.initiateScan()
    }

    private fun hideAllResultStates() {
        llSearchResult.visibility = View.GONE
        llEmptyResult.visibility = View.GONE
        llNetworkError.visibility = View.GONE
        groupDefaultContent.visibility = View.GONE
    }

    /**
     * parseActivityResult returns null for request codes that are not the scanner's, and those go
     * to super. A result with null contents means the user cancelled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            if (result.contents == null) {
                ToastUtils.showText(this, "取消扫描")
            } else {
                handleScanResult(result.contents)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The payload is read from "user_data" or "group_data" when present, otherwise from "data".
     * For example, {"type":"group","data":{...}} passes the inner object to handleGroupQrCodeData.
     * hideLoading closes the spinner that handleScanResult opened.
     */
    fun onScanResult(data: JsonObject) {
        hideLoading()
        val type = data.get("type")?.asString
        AppLogger.d("A1a1", "Type: $type")

        if (type == "user") {
            val userContent = if (data.has("user_data")) {
                data.get("user_data")
            } else {
                data.get("data")
            }
            AppLogger.d("A1a1", "User Content: $userContent")
            handleUserQrCode(userContent)
        } else if (type == "group") {
            val groupContent = if (data.has("group_data")) {
                data.get("group_data")
            } else {
                data.get("data")
            }
            AppLogger.d("A1a1", "Group Content: $groupContent")
            handleGroupQrCodeData(groupContent)
        } else {
            AppLogger.d("A1a1", "Unknown type: $type")
            ToastUtils.showText(this@AddFriendActivity, "未知的二维码类型: $type")
        }
    }

    /**
     * Only text starting with "http", which includes https, goes to the server; anything else is
     * rejected before the spinner appears. The server answers with the typed JSON that
     * onScanResult reads.
     */
    private fun handleScanResult(url: String) {
        AppLogger.d("A1a1", "handleScanResult: $url")
        if (!url.startsWith("http")) {
            AppLogger.d("A1a1", "Invalid QR code: not http")
            ToastUtils.showText(this, "无效的二维码")
            return
        }
        showLoading()
        NetworkManager.scanUrl(url, object : NetworkManager.Callback<JsonObject> {
            override fun onSuccess(data: JsonObject) {
                AppLogger.d("A1a1", "onSuccess: $data")
                runOnUiThread { onScanResult(data) }
            }

            override fun onError(error: String) {
                AppLogger.d("A1a1", "onError: $error")
                // Both paths hide the spinner: the error path here, and the success path inside
                // onScanResult.
                runOnUiThread {
                    hideLoading()
                    ToastUtils.showText(this@AddFriendActivity, error)
                }
            }
        })
    }

    /**
     * When AddFriendInfoActivity returns RESULT_OK, this screen closes too. Any other result
     * leaves it open.
     */
    private val addFriendInfoLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result -> handleActivityResult(result) }

    fun handleActivityResult(result: androidx.activity.result.ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    /**
     * The expected shape is {"user":{...},"relationship":{"is_friend":1}}. is_friend equal to 1
     * opens FriendRequestDetailActivity. Any other value, or no "relationship" key, opens
     * AddFriendInfoActivity with add_source 2, while onAddClick passes 1. A null sex is sent as
     * "".
     */
    private fun handleUserQrCode(userData: JsonElement?) {
        if (userData != null && userData.isJsonObject) {
            val json = userData.asJsonObject
            val userJson = json.get("user")

            if (userJson != null) {
                val user = Gson().fromJson(userJson, User::class.java)

                if (json.has("relationship")) {
                    val relationship = json.getAsJsonObject("relationship")
                    val isFriend = relationship.get("is_friend")?.asInt
                    if (isFriend == 1) {
                        FriendRequestDetailActivity.start(this, user.id)
                        return
                    }
                }

                val intent = Intent(this, AddFriendInfoActivity::class.java).apply {
                    putExtra("user_id", user.id)
                    putExtra("user_name", user.name)
                    putExtra("user_phone", user.phone)
                    putExtra("user_avatar", user.avatar_url)
                    putExtra("user_sex", user.sex ?: "")
                    putExtra("user_signature", user.signature)
                    putExtra("is_friend", false)
                    putExtra("add_source", 2)
                }
                addFriendInfoLauncher.launch(intent)
            } else {
                ToastUtils.showText(this, "识别失败：用户信息缺失")
            }
        } else {
            ToastUtils.showText(this, "识别失败：数据格式错误")
        }
    }

    /**
     * Missing fields get defaults: numbers become 0, the name becomes "" and join becomes false.
     * Each "avatar" entry is read as a string.
     */
    private fun handleGroupQrCodeData(contentElement: JsonElement?) {
        if (contentElement == null || !contentElement.isJsonObject) {
            ToastUtils.showText(this, "群二维码格式错误")
            return
        }
        val contentJson = contentElement.asJsonObject
        val chatId = contentJson.get("chat_id")?.asInt ?: 0
        val inviter = contentJson.get("share_uid")?.asInt ?: 0
        val groupName = contentJson.get("name")?.asString ?: ""
        val memberCount = contentJson.get("num")?.asInt ?: 0
        val isJoined = contentJson.get("join")?.asBoolean ?: false

        val avatarUrls = mutableListOf<String>()
        if (contentJson.has("avatar")) {
            val avatarArray = contentJson.getAsJsonArray("avatar")
            for (i in 0 until avatarArray.size()) {
                avatarUrls.add(avatarArray.get(i).asString)
            }
        }

        AppLogger.d("A1a1", "Group QR parsed: chat_id=$chatId, inviter=$inviter, name=$groupName, num=$memberCount, joined=$isJoined")

        // Only a positive chat_id opens the invite screen. A missing "chat_id" defaults to 0 and
        // ends in the invalid-code toast.
        if (chatId > 0) {
            val intent = Intent(this, GroupJoinInviteActivity::class.java).apply {
                putExtra("chat_id", chatId)
                putExtra("inviter", inviter)
                putExtra("group_name", groupName)
                putExtra("member_count", memberCount)
                putExtra("is_joined", isJoined)
                putStringArrayListExtra("avatar_urls", ArrayList(avatarUrls))
            }
            startActivity(intent)
        } else {
            ToastUtils.showText(this, "群二维码无效")
        }
    }

    /**
     * This is the success path of searchUser. A response whose user is null shows the empty panel
     * rather than an error.
     */
    fun onSearchResult(data: SearchUserResponse) {
        hideLoading()
        showClearAfterSearch = true
        updateClearIconVisibility()
        if (data.user != null) {
            showSearchResult(data)
        } else {
            showEmptyResult()
        }
    }

    /**
     * The spinner is shown and every panel is hidden, so only the spinner is visible while the
     * request runs.
     */
    private fun searchUser(phone: String) {
        showLoading()
        hideAllResultStates()

        NetworkManager.searchUser(phone, object : NetworkManager.Callback<SearchUserResponse> {
            override fun onSuccess(data: SearchUserResponse) {
                runOnUiThread { onSearchResult(data) }
            }

            override fun onError(error: String) {
                runOnUiThread {
                    hideLoading()
                    showClearAfterSearch = true
                    updateClearIconVisibility()

                    // When there is no connectivity, or NetworkUtils classes the error text as a
                    // network error, the retry panel is shown. Every other error looks like an
                    // empty result.
                    if (!NetworkUtils.isNetworkAvailable(this@AddFriendActivity) ||
                        NetworkUtils.isNetworkError(error)
                    ) {
                        showNetworkError()
                    } else {
                        showEmptyResult()
                    }
                }
            }
        })
    }

    /**
     * This is called only from onSearchResult after it has checked that user is not null, so the
     * !! cannot fail here.
     */
    private fun showSearchResult(data: SearchUserResponse) {
        hideAllResultStates()
        llSearchResult.visibility = View.VISIBLE

        tvResultName.text = data.user!!.name
        tvResultPhone.text = data.user.phone

        val avatarUrl = data.user.avatar_url
        if (avatarUrl.isNullOrEmpty()) {
            val itemRadius = (12 * resources.displayMetrics.density).toInt()
            Glide.with(this)
                .load(R.drawable.default_avatar)
                .transform(CenterCrop(), RoundedCorners(itemRadius))
                .into(ivResultAvatar)
        } else {
            OssUrlSigner.resolveUrl(this, avatarUrl) { resolved ->
                val itemRadius = (12 * resources.displayMetrics.density).toInt()
                Glide.with(this)
                    .load(resolved)
                    .transform(CenterCrop(), RoundedCorners(itemRadius))
                    .into(ivResultAvatar)
            }
        }

        // The listener captures this response, so a tap acts on the user currently displayed.
        llSearchResult.setOnClickListener { onAddClick(data, this, it) }
    }

    companion object {
        /** A tap on the search result: a friend's page, or the add-friend page. */
        @JvmStatic
        fun onAddClick(data: SearchUserResponse, activity: AddFriendActivity, v: View) = with(activity) {
            // A missing relationship compares as not equal to 1, so the add page opens with
            // add_source 1. Running inside with(activity) gives this code access to the private
            // addFriendInfoLauncher.
            if (data.relationship?.is_friend == 1) {
                FriendRequestDetailActivity.start(this, data.user!!.id)
            } else {
                val intent = Intent(this, AddFriendInfoActivity::class.java)
                intent.putExtra("user_id", data.user!!.id)
                intent.putExtra("user_name", data.user.name)
                intent.putExtra("user_phone", data.user.phone)
                intent.putExtra("user_avatar", data.user.avatar_url)
                intent.putExtra("user_sex", data.user.sex ?: "")
                intent.putExtra("user_signature", data.user.signature)
                intent.putExtra("is_friend", false)
                intent.putExtra("add_source", 1)
                addFriendInfoLauncher.launch(intent)
            }
        }
    }

    private fun showEmptyResult() {
        hideAllResultStates()
        llEmptyResult.visibility = View.VISIBLE
    }

    private fun showNetworkError() {
        hideAllResultStates()
        llNetworkError.visibility = View.VISIBLE
    }

    /**
     * This is the request code that onRequestPermissionsResult matches to recognise the storage
     * request.
     */
    val REQUEST_WRITE_STORAGE = 101

    /**
     * From Android 10 (Q) an app may add images to MediaStore without storage permission. Older
     * versions need WRITE_EXTERNAL_STORAGE first, and without it the user sees the rationale
     * dialog.
     */
    private fun checkPermissionAndSaveQrCode() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            saveQrCodeToGallery()
        } else {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                showStoragePermissionRationale()
            } else {
                saveQrCodeToGallery()
            }
        }
    }

    private fun showStoragePermissionRationale() {
        SkyDialogs.showIosConfirm(
            this,
            title = "需要存储权限",
            message = "保存二维码功能需要访问您的存储空间来保存图片，请授予存储权限",
            cancelText = "取消",
            confirmText = "授权",
            2131099782,
            key = "storage_permission_rationale",
            onConfirm = {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_WRITE_STORAGE
                )
            }
        )
    }

    /**
     * An empty grantResults array, as happens when the request is interrupted, counts as a denial.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_WRITE_STORAGE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveQrCodeToGallery()
            } else {
                ToastUtils.showText(this, "需要存储权限才能保存二维码")
            }
        }
    }

    /**
     * The save uses the bitmap already shown in ivMyQr instead of downloading it again. If that
     * drawable is not a BitmapDrawable, for example because the code never loaded, the user gets a
     * toast. The millisecond timestamp gives each save a new file name.
     */
    private fun saveQrCodeToGallery() {
        val drawable = ivMyQr.drawable
        if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap
            if (bitmap == null) {
                ToastUtils.showText(this, "二维码未加载")
                return
            }

            try {
                val displayName = "我的二维码_${System.currentTimeMillis()}.png"
                val mimeType = "image/png"

                // On Q and above, a MediaStore row is inserted under a subfolder of Pictures and
                // the PNG is written to its output stream. A null row URI ends in a failure toast.
                // PNG is lossless, so the quality value of 100 is ignored.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    val values = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                        put(
                            MediaStore.MediaColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_PICTURES + "/婵路"
                        )
                    }

                    val uri = contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                    )
                    if (uri == null) {
                        ToastUtils.showText(this, "保存失败")
                        return
                    }

                    contentResolver.openOutputStream(uri)?.use {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                    }
                    ToastUtils.showSuccess(this, "保存成功")
                } else {
                    // Below Q, the file is written directly into the public Pictures folder,
                    // creating the subfolder if needed. MediaScannerConnection then indexes it so
                    // it appears in the gallery.
                    val picturesDir =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    val appDir = java.io.File(picturesDir, "婵路")
                    if (!appDir.exists()) {
                        appDir.mkdirs()
                    }
                    val file = java.io.File(appDir, displayName)
                    java.io.FileOutputStream(file).use {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                    }
                    android.media.MediaScannerConnection.scanFile(
                        this, arrayOf(file.absolutePath), arrayOf(mimeType), null
                    )
                    ToastUtils.showSuccess(this, "保存成功")
                }
            } catch (e: Exception) {
                ToastUtils.showText(this, "保存失败: ${e.message}")
            }
        } else {
            ToastUtils.showText(this, "二维码图片加载失败")
        }
    }
}
