/*
 * Runs the login screen, which offers SMS-code login, password login and carrier one-click login,
 * and sends a signed-in user on to MainActivity. Every path calls a NetworkManager login method
 * and ends in onLoginSuccess, which stores the credentials in UserManager, requests an OSS STS
 * token and then calls navigateMain whatever that request returns. For one-click login,
 * startSdkOneClickAuthAndFetchPhone first fetches a key from the server and then drives
 * PhoneNumberAuthHelper. fetchOneClickPhone turns the SDK result into a phone and token, and
 * handleOneClickLogin uses them to log in. The flags isLoggingIn and isOneClickAuthorizing gate
 * the buttons and stop a second login from starting. The lock-guarded LoginAuthHelper fields and a
 * fetch sequence counter let a change of data SIM cancel a pending authorization and start a new
 * one.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.os.CountDownTimer
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.LoginData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.OneClickKeyData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.OneClickPhoneData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.OssTokenManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.OssTokenData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.repository.ChatRepository
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.main.MainActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.UmengHelper

import com.mobile.auth.gatewayauth.AuthRegisterViewConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper

import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.internal.Ref

class LoginActivity : BaseActivity() {

    companion object {
        private const val TAG = "LoginActivity"
    }

    /**
     * Bound in initViews. When onCreate returns early for an already-logged-in user, these are
     * never set, and onDestroy does not read any of them.
     */
    private lateinit var etPhone: EditText
    private lateinit var etCode: EditText
    private lateinit var etPassword: EditText
    lateinit var tvGetCode: TextView
    private lateinit var btnLogin: Button
    private lateinit var tvSwitchMode: TextView
    lateinit var rbAgreement: CheckBox
    private lateinit var tvForgotPassword: TextView
    private lateinit var tvAgreement: TextView
    private lateinit var flCode: android.widget.FrameLayout
    private lateinit var llPassword: android.widget.LinearLayout
    private lateinit var ivPasswordToggle: android.widget.ImageView
    private lateinit var btnOneClick: View

    // State
    var isPasswordMode = false
    private var isPasswordVisible = false
    /**
     * Non-null only while the 60-second countdown runs. onGetCodeClicked ignores taps while it is
     * set, and onFinish sets it back to null.
     */
    var timer: CountDownTimer? = null

    // Prevent double-send / double-login clicks
    @Volatile private var isSendingSms = false
    /**
     * Shared by the password, code and one-click paths. It also blocks
     * startSdkOneClickAuthAndFetchPhone and disables the one-click button. It stays true after a
     * successful login until navigateMain runs.
     */
    @Volatile private var isLoggingIn = false
    private var lastSmsPhone: String? = null

    // ── SIM change detection ──
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * -1 means no data subscription has been recorded yet. tryAutoOneClickLogin sets it only when
     * a ready SIM is present, so onResume does nothing until then.
     */
    @JvmField var lastDataSubId = -1
    /**
     * Filled together with oneClickPhone by a successful fetchOneClickPhone. Both are cleared when
     * the data SIM changes. handleOneClickLogin needs both of them to be non-blank.
     */
    private var oneClickToken: String? = null
    private var oneClickPhone: String? = null
    /**
     * When true, a successful phone fetch calls handleOneClickLogin straight away instead of
     * waiting for a tap.
     */
    var pendingOneClickLoginAfterAuth = false
    /**
     * True from the start of SDK authorization until the key request fails or the phone fetch
     * finishes. While true, the one-click button is disabled.
     */
    var isOneClickAuthorizing = false
    /**
     * Each phone fetch takes the next value, and onDataSimChanged also bumps it. A reply whose
     * value is no longer current is dropped.
     */
    private val oneClickFetchSeq = AtomicInteger(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // LoginAuthHelper state is reached through the class and not through this instance, so it
        // can still carry an earlier instance's running flag and helper. Without this reset, the
        // authRunning check would reject the first authorization. Only the field swap happens
        // under the lock, and quitLoginPage runs after the lock is released. Any Throwable it
        // raises is swallowed so that start-up continues.
        val staleHelper = synchronized(LoginAuthHelper.lock) {
            LoginAuthHelper.authRunning = false
            LoginAuthHelper.startTime = 0L
            val current = LoginAuthHelper.authHelper
            LoginAuthHelper.authHelper = null
            current
        }
        if (staleHelper != null) {
            try {
                staleHelper.quitLoginPage()
            } catch (_: Throwable) {}
        }

        // If already logged in and token is still valid, skip login screen
        val userManager = UserManager
        // A logged-in user with an unexpired token goes straight to the main screen. An expired
        // session is wiped, including the OSS token, and the login UI is shown.
        if (userManager.isLoggedIn()) {
            if (!userManager.isTokenExpired()) {
                // Returns before setContentView, so no view is inflated, no listener is set and
                // the SIM monitor is not registered.
                startToMain()
                return
            }
            // Token expired: clear stale data & tokens, force re-login
            userManager.logout()
            OssTokenManager.clearToken()
        }

        // The bars are drawn transparent over the content. applyWindowInsets adds padding so the
        // form is not hidden under them.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
        )
        // Order matters here. The views must be bound before listeners, the agreement text and the
        // mode UI touch them. The SIM monitor is registered before tryAutoOneClickLogin records
        // lastDataSubId, and its UI-thread handler runs only after this method returns.
        setContentView(R.layout.activity_login)
        applyWindowInsets()
        initViews()
        initListener()
        setupAgreementText()
        updateModeUI()
        registerDataSimMonitor()
        // One-click login via SDK authorization for auto-login (only if SIM available)
        tryAutoOneClickLogin()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer stops onTick from writing to tvGetCode after the activity is gone.
        timer?.cancel()
        unregisterDataSimMonitor()
        // Does the same shared-state reset as onCreate, so a login page left open by this instance
        // is closed and the next instance starts with clear flags.
        val staleHelper = synchronized(LoginAuthHelper.lock) {
            LoginAuthHelper.authRunning = false
            LoginAuthHelper.startTime = 0L
            val current = LoginAuthHelper.authHelper
            LoginAuthHelper.authHelper = null
            current
        }
        if (staleHelper != null) {
            try {
                staleHelper.quitLoginPage()
            } catch (_: Throwable) {}
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-authorize if SIM card changed while activity was paused
        if (lastDataSubId == -1) return
        val current = getDefaultDataSubId()
        // -1 from getDefaultDataSubId means there is no default data subscription right now. For
        // example, a recorded id of 1 and a current id of 2 clear the cached phone and token and
        // start a new authorization that logs in on its own.
        if (current == -1 || current == lastDataSubId) return
        lastDataSubId = current
        oneClickPhone = null
        oneClickToken = null
        if (hasSimCard()) {
            startSdkOneClickAuthAndFetchPhone(continueToLoginAfterPhone = true)
        }
    }

    /** Check if default data SIM is present and ready. */
    private fun hasSimCard(): Boolean {
        // Returns false when the telephony service is unavailable. Only SIM_STATE_READY counts;
        // absent, locked or not-ready states all give false.
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return false
        return tm.simState == TelephonyManager.SIM_STATE_READY
    }

    private fun applyWindowInsets() {
        val root = findViewById<View>(R.id.loginRoot)
        // The padding from the layout is captured once. Each inset pass then adds the system bars
        // to that base instead of to its own earlier result. For example, a top padding of 16 with
        // a status bar of 24 gives 40 on every pass, not 64 on the second one. The insets are
        // returned unconsumed.
        val originalPadding = Rect(root.paddingLeft, root.paddingTop, root.paddingRight, root.paddingBottom)
        ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(
                originalPadding.left + systemBars.left,
                originalPadding.top + systemBars.top,
                originalPadding.right + systemBars.right,
                originalPadding.bottom + systemBars.bottom
            )
            insets
        }
    }

    private fun initViews() {
        etPhone = findViewById(R.id.etPhone)
        etCode = findViewById(R.id.etCode)
        etPassword = findViewById(R.id.etPassword)
        tvGetCode = findViewById(R.id.tvGetCode)
        btnLogin = findViewById(R.id.btnLogin)
        tvSwitchMode = findViewById(R.id.tvSwitchMode)
        rbAgreement = findViewById(R.id.rbAgreement)
        tvForgotPassword = findViewById(R.id.tvForgotPassword)
        flCode = findViewById(R.id.flCode)
        llPassword = findViewById(R.id.llPassword)
        ivPasswordToggle = findViewById(R.id.ivPasswordToggle)
        btnOneClick = findViewById(R.id.btnOneClick)
        tvAgreement = findViewById(R.id.tvAgreement)
    }

    private fun initListener() {
        tvSwitchMode.setOnClickListener { onModeSwitchClicked() }
        tvGetCode.setOnClickListener { onGetCodeClicked() }
        ivPasswordToggle.setOnClickListener { onPasswordToggleClicked() }
        btnLogin.setOnClickListener {
            handleLogin()
        }
        tvForgotPassword.setOnClickListener { onForgotPasswordClicked() }
        // Agreement row click -> toggle checkbox
        findViewById<View>(R.id.llAgreement).setOnClickListener { onAgreementRowClicked() }
        // The checkbox controls only whether btnLogin is enabled.
        // updateOneClickPrimaryEnabledState does not look at it and is just refreshed here.
        rbAgreement.setOnCheckedChangeListener { _, isChecked ->
            btnLogin.isEnabled = isChecked
            updateOneClickPrimaryEnabledState()
        }
        // Syncs the initial state, because the change listener fires only on later changes.
        btnLogin.isEnabled = rbAgreement.isChecked
        updateOneClickPrimaryEnabledState()
        // One-click login
        btnOneClick.setOnClickListener { handleOneClickLogin() }
    }

    fun onModeSwitchClicked() {
        isPasswordMode = !isPasswordMode
        updateModeUI()
    }

    fun onGetCodeClicked() {
        // A running countdown means a code was sent less than a minute ago.
        if (timer != null) return
        if (!rbAgreement.isChecked) {
            // The dialog ticks the checkbox and then calls sendSmsCode, so the user does not have
            // to tap again.
            showAgreementConfirmDialog { sendSmsCode() }
            return
        }
        sendSmsCode()
    }

    fun onPasswordToggleClicked() {
        isPasswordVisible = !isPasswordVisible
        updatePasswordToggle()
    }

    fun onForgotPasswordClicked() {
        startActivity(Intent(this, ForgotPasswordActivity::class.java))
    }

    fun onAgreementRowClicked() {
        rbAgreement.isChecked = !rbAgreement.isChecked
    }

    private fun setupAgreementText() {
        val text = "同意《平台服务协议》和《隐私政策》"
        val spannable = SpannableString(text)

        // The span covers the bracketed title, brackets included. 8 and 6 are the character
        // lengths of the two searched strings, and a missing match skips its span. The first
        // arguments 0 and 1 differ from the 2 and 3 used in the dialog.
        val startService = text.indexOf("《平台服务协议》")
        if (startService >= 0) {
            spannable.setSpan(AgreementClickableSpan(0, this), startService, startService + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        val startPrivacy = text.indexOf("《隐私政策》")
        if (startPrivacy >= 0) {
            spannable.setSpan(AgreementClickableSpan(1, this), startPrivacy, startPrivacy + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        tvAgreement.text = spannable
        // Without LinkMovementMethod the clickable spans get no taps. The transparent highlight
        // hides the pressed-link background.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        tvAgreement.highlightColor = Color.TRANSPARENT
    }

    /**
     * 未勾选协议时点击登录/发送验证码：弹出协议确认对话框，用户同意后继续原操作。
     */
    private fun showAgreementConfirmDialog(onAgree: () -> Unit) {
        val fullText = "为了保证您的个人信息安全，使用登录功能需要先阅读并同意《平台服务协议》和《隐私政策》"
        val spannable = SpannableString(fullText)
        val startService = fullText.indexOf("《平台服务协议》")
        if (startService >= 0) {
            // The same span setup as setupAgreementText, but with first arguments 2 and 3, for the
            // dialog's own copy of the text.
            spannable.setSpan(AgreementClickableSpan(2, this), startService, startService + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val startPrivacy = fullText.indexOf("《隐私政策》")
        if (startPrivacy >= 0) {
            spannable.setSpan(AgreementClickableSpan(3, this), startPrivacy, startPrivacy + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Cancelling does nothing. Confirming ticks the checkbox, which fires its listener and
        // enables btnLogin, and only then runs the deferred action.
        SkyDialogs.showAgreementConfirm(
            activity = this,
            title = "阅读并同意以下协议",
            message = spannable,
            cancelText = "不同意",
            confirmText = "已阅读并同意",
            onCancel = { },
            onConfirm = {
                rbAgreement.isChecked = true
                onAgree()
            }
        )
    }

    /**
     * Switches between the code block and the password block, with their labels. The hidden field
     * keeps its text and is simply not read by handleLogin.
     */
    fun updateModeUI() {
        if (isPasswordMode) {
            flCode.visibility = View.GONE
            llPassword.visibility = View.VISIBLE
            tvForgotPassword.visibility = View.VISIBLE
            tvSwitchMode.text = "切换到验证码登录"
            btnLogin.text = "登录"
        } else {
            flCode.visibility = View.VISIBLE
            llPassword.visibility = View.GONE
            tvForgotPassword.visibility = View.GONE
            tvSwitchMode.text = "密码登录"
            btnLogin.text = "立即登录"
        }
    }

    private fun updatePasswordToggle() {
        if (isPasswordVisible) {
            // Changing inputType resets the cursor, so the selection is moved to the end
            // afterwards.
            etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            ivPasswordToggle.setImageResource(R.drawable.ic_eye_open)
        } else {
            etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            ivPasswordToggle.setImageResource(R.drawable.ic_eye_closed)
        }
        // Keep cursor at end
        etPassword.setSelection(etPassword.text.length)
    }

    fun sendSmsCode() {
        if (isSendingSms) return
        val phone = etPhone.text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showText(this, "请输入手机号")
            return
        }
        // Persistent cooldown: 60s across app restart / process death
        val prefs = getSharedPreferences("login_prefs", Context.MODE_PRIVATE)
        val lastSendTime = prefs.getLong("last_sms_time_$phone", 0L)
        // Whole seconds since the last successful send, rounded down. For example, a send 45.7 s
        // ago gives 45, so the request is blocked and the toast shows 15.
        val elapsed = (System.currentTimeMillis() - lastSendTime) / 1000
        if (elapsed < 60) {
            ToastUtils.showText(this, "验证码已发送，请${60 - elapsed}秒后重试")
            return
        }
        // Both guards are set only after validation passes. The timestamp is written only on
        // success, so a failed send starts no cooldown.
        isSendingSms = true
        tvGetCode.isEnabled = false
        NetworkManager.sendLoginSms(phone, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread {
                    isSendingSms = false
                    lastSmsPhone = phone
                    // The callback may arrive off the main thread, so the flag reset, the
                    // preference write and startCountDown all run inside runOnUiThread.
                    prefs.edit().putLong("last_sms_time_$phone", System.currentTimeMillis()).apply()
                    ToastUtils.showSuccess(this@LoginActivity, "验证码已发送")
                    startCountDown()
                }
            }
            override fun onError(error: String) {
                // The error is passed to a LoginOutcomeTask with first argument 1, posted to the
                // UI thread.
                runOnUiThread(LoginOutcomeTask(1, this@LoginActivity, error))
            }
        })
    }

    fun onSmsCodeError(error: String) {
        // Undoes both guards set by sendSmsCode so that the user can request again.
        isSendingSms = false
        tvGetCode.isEnabled = true
        ToastUtils.showText(this, error)
    }

    private fun startCountDown() {
        tvGetCode.isEnabled = false
        // Runs for 60 seconds with a tick each second. Each tick shows the remaining time as whole
        // seconds. onFinish restores the label and sets timer back to null, which lets
        // onGetCodeClicked work again.
        timer = object : CountDownTimer(60_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = (millisUntilFinished / 1000).toInt()
                tvGetCode.text = "${seconds}s"
            }
            override fun onFinish() {
                timer = null
                tvGetCode.text = "获取验证码"
                tvGetCode.isEnabled = true
            }
        }.start()
    }

    /** onSuccess callback for login: stores token and fetches OSS STS asynchronously. */
    private fun onLoginSuccess(data: LoginData, loginPhone: String) {
        runOnUiThread {
            // A blank token counts as a failure. Both login buttons are given back their normal
            // enabled state, and nothing is stored.
            val token = data.token.trim()
            if (token.isEmpty()) {
                isLoggingIn = false
                btnLogin.isEnabled = rbAgreement.isChecked
                updateOneClickPrimaryEnabledState()
                ToastUtils.showText(this@LoginActivity, "登录失败，请重试")
                return@runOnUiThread
            }
            // Clear stale data from any previous login, then set new credentials.
            ChatRepository.clear()
            UserManager.token = token
            UserManager.userId = data.userId
            UserManager.expireTime = data.expire_time
            UserManager.phone = loginPhone.trim()
            // Navigate to main whether or not the OSS STS token fetch succeeds
            NetworkManager.getOssStsToken(object : NetworkManager.Callback<OssTokenData> {
                override fun onSuccess(data: OssTokenData) {
                    navigateMain()
                }
                override fun onError(error: String) {
                    navigateMain()
                }
            })
        }
    }

    /**
     * Called from the OSS callbacks, which may run off the main thread. NEW_TASK together with
     * CLEAR_TASK removes this activity and the rest of its task, so Back from the main screen does
     * not come back here.
     */
    fun navigateMain() {
        runOnUiThread {
            isLoggingIn = false
            ToastUtils.showSuccess(this@LoginActivity, "登录成功")
            UmengHelper.onEvent(this@LoginActivity, "user_login")
            startActivity(Intent(this@LoginActivity, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
        }
    }

    /**
     * The checks run in order: a login already running, an empty phone, the agreement, and then
     * the field for the current mode. Confirming the agreement dialog calls handleLogin again from
     * the top.
     */
    fun handleLogin() {
        if (isLoggingIn) return
        val phone = etPhone.text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showText(this, "请输入手机号")
            return
        }
        if (!rbAgreement.isChecked) {
            showAgreementConfirmDialog { handleLogin() }
            return
        }
        if (isPasswordMode) {
            val password = etPassword.text.toString().trim()
            if (TextUtils.isEmpty(password)) {
                ToastUtils.showText(this, "请输入密码")
                return
            }
            isLoggingIn = true
            btnLogin.isEnabled = false
            // Failures go to a LoginOutcomeTask with first argument 0.
            NetworkManager.passwordLogin(phone, password, object : NetworkManager.Callback<LoginData> {
                override fun onSuccess(data: LoginData) {
                    onLoginSuccess(data, phone)
                }
                override fun onError(error: String) {
                    runOnUiThread(LoginOutcomeTask(0, this@LoginActivity, error))
                }
            })
        } else {
            val code = etCode.text.toString().trim()
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showText(this, "请输入验证码")
                return
            }
            isLoggingIn = true
            btnLogin.isEnabled = false
            // Failures go to a LoginDualStringTask, which also gets the phone, with last argument
            // 0.
            NetworkManager.loginV2(phone, code, object : NetworkManager.Callback<LoginData> {
                override fun onSuccess(data: LoginData) { onLoginSuccess(data, phone) }
                override fun onError(error: String) {
                    runOnUiThread(LoginDualStringTask(this@LoginActivity, error, phone, 0))
                }
            })
        }
    }

    fun onPasswordLoginError(error: String) {
        // Re-enables btnLogin only if the agreement is still ticked.
        isLoggingIn = false
        btnLogin.isEnabled = rbAgreement.isChecked
        ToastUtils.showText(this, error)
    }

    fun onCodeLoginError(error: String, phone: String) {
        isLoggingIn = false
        btnLogin.isEnabled = rbAgreement.isChecked
        // Password required: jump to set-password page
        if (error.contains("BIND_PASSWORD_REQUIRED")) {
            val parts = error.split(":")
            val token = if (parts.size > 1) parts[1] else ""
            val intent = Intent(this, SetPasswordActivity::class.java).apply {
                putExtra("extra_phone", phone)
                putExtra("extra_token", token)
            }
            startActivity(intent)
        } else {
            ToastUtils.showText(this, error)
        }
    }

    // ── SIM card change detection ──────────────────────────────────────────────

    private fun registerDataSimMonitor() {
        // Watches only networks with cellular transport. A callback registered this way also hears
        // of a cellular network that is already up. At start-up its handler therefore sees the id
        // just recorded by tryAutoOneClickLogin and does nothing.
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Handled on the UI thread, after onCreate has recorded the starting subscription id.
                runOnUiThread {
                    val current = getDefaultDataSubId()
                    if (current != -1 && current != lastDataSubId) {
                        lastDataSubId = current
                        onDataSimChanged()
                    }
                }
            }
        }
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()
        try {
            cm.registerNetworkCallback(request, cb)
            networkCallback = cb
        } catch (e: Exception) {
            AppLogger.w(TAG, "registerDataSimMonitor failed: ${e.message}")
        }
    }

    private fun unregisterDataSimMonitor() {
        // The field is cleared before unregistering, so a second call does nothing.
        val cb = networkCallback ?: return
        networkCallback = null
        try {
            (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
                ?.unregisterNetworkCallback(cb)
        } catch (_: Exception) {}
    }

    /** Returns the data-preferred SIM subscription ID. */
    fun getDefaultDataSubId(): Int = SubscriptionManager.getDefaultDataSubscriptionId()

    /** SIM card changed: clear stale token and re-authorize in background. */
    fun onDataSimChanged() {
        // Returns early when no authorization is running and no phone has been fetched, because
        // there is nothing tied to the old SIM.
        if (!isOneClickAuthorizing && oneClickPhone.isNullOrBlank()) return
        // Any fetch still in flight belongs to the previous SIM, so its reply is dropped.
        oneClickFetchSeq.incrementAndGet()
        oneClickPhone = null
        oneClickToken = null
        // Quit any running SDK authorization page
        val staleHelper = synchronized(LoginAuthHelper.lock) {
            LoginAuthHelper.authRunning = false
            LoginAuthHelper.startTime = 0L
            val current = LoginAuthHelper.authHelper
            LoginAuthHelper.authHelper = null
            current
        }
        if (staleHelper != null) {
            try {
                staleHelper.quitLoginPage()
            } catch (_: Throwable) {}
        }
        // These flags are cleared before the restart below, so the guard in
        // startSdkOneClickAuthAndFetchPhone lets it through.
        isOneClickAuthorizing = false
        pendingOneClickLoginAfterAuth = false
        // onAvailable posts its handling to the UI thread; view updates are posted there as well.
        runOnUiThread {
            updateOneClickPrimaryEnabledState()
            if (hasSimCard()) {
                startSdkOneClickAuthAndFetchPhone(continueToLoginAfterPhone = true)
            }
        }
    }

    /**
     * One-click login button handler: logs in with the fetched phone/token,
     * or starts SDK authorization first when they are not available yet.
     */
    fun handleOneClickLogin() {
        // The agreement checkbox is not checked on this path.
        if (isLoggingIn) return
        val phone = oneClickPhone
        val token = oneClickToken
        // With both values cached from fetchOneClickPhone, the login runs at once. Failures go to
        // a LoginDualStringTask with last argument 1.
        if (!phone.isNullOrBlank() && !token.isNullOrBlank()) {
            isLoggingIn = true
            btnOneClick.isEnabled = false
            NetworkManager.oneClickLogin(phone, token, object : NetworkManager.Callback<LoginData> {
                override fun onSuccess(data: LoginData) {
                    onLoginSuccess(data, phone)
                }
                override fun onError(error: String) {
                    runOnUiThread(LoginDualStringTask(this@LoginActivity, error, phone, 1))
                }
            })
            return
        }
        // Without cached values, authorization starts with auto-login pending, so the login
        // continues by itself once the phone arrives.
        startSdkOneClickAuthAndFetchPhone(continueToLoginAfterPhone = true)
    }

    /**
     * Works like onCodeLoginError, but any error other than the password marker shows a fixed
     * message instead of the server text. It refreshes the one-click button, not btnLogin.
     */
    fun onOneClickLoginError(error: String, phone: String) {
        isLoggingIn = false
        updateOneClickPrimaryEnabledState()
        if (error.contains("BIND_PASSWORD_REQUIRED")) {
            val parts = error.split(":")
            val tokenVal = if (parts.size > 1) parts[1] else ""
            val intent = Intent(this, SetPasswordActivity::class.java).apply {
                putExtra("extra_phone", phone)
                putExtra("extra_token", tokenVal)
            }
            startActivity(intent)
        } else {
            ToastUtils.showText(this, "登录失败，请重试")
        }
    }

    fun updateOneClickPrimaryEnabledState() {
        // The agreement checkbox plays no part here, only the two in-flight flags.
        btnOneClick.isEnabled = !isLoggingIn && !isOneClickAuthorizing
    }

    private fun startSdkOneClickAuthAndFetchPhone(continueToLoginAfterPhone: Boolean) {
        // Returns early while an authorization or a login is running, so only one attempt goes
        // forward at a time.
        if (isOneClickAuthorizing || isLoggingIn) return
        pendingOneClickLoginAfterAuth = continueToLoginAfterPhone
        isOneClickAuthorizing = true
        updateOneClickPrimaryEnabledState()
        NetworkManager.getOneClickLoginKey(object : NetworkManager.Callback<OneClickKeyData> {
            override fun onSuccess(data: OneClickKeyData) {
                val activity = this@LoginActivity
                val key = data.key
                val callback = LoginCallback(7, this@LoginActivity)
                try {
                    val now = System.currentTimeMillis()
                    val lock = LoginAuthHelper.lock
                    // Under the shared lock, a request is refused while another SDK request runs,
                    // or within 150 ms of a positive startTime. For example, a startTime of 1000
                    // with now at 1100 gives 100, so the request is refused; now at 1200 proceeds.
                    // A negative gap also proceeds. Each refusal posts an AuthInProgressTask (0 or
                    // 1), and the return leaves onSuccess.
                    synchronized(lock) {
                        if (LoginAuthHelper.authRunning) {
                            AppLogger.w("A1a1", "one-click sdk: requestAccessToken ignored (inFlight)")
                            activity.runOnUiThread(AuthInProgressTask(callback, 0))
                            return
                        }
                        if (LoginAuthHelper.startTime > 0L) {
                            val sinceLast = now - LoginAuthHelper.startTime
                            // Ignore requests repeated within 150 ms of the previous one
                            if (sinceLast in 0L until 150L) {
                                AppLogger.w("A1a1", "one-click sdk: requestAccessToken ignored (cooldown)")
                                activity.runOnUiThread(AuthInProgressTask(callback, 1))
                                return
                            }
                        }
                        // Marks the request as running before the lock is released, so a
                        // concurrent caller is refused.
                        LoginAuthHelper.authRunning = true
                    }
                    // Shared mutable cells handed to both TokenResultHandler and UiClickListener,
                    // so both see the same flags and helper. helperRef is passed before its
                    // element is assigned, and it is filled from what getInstance returns.
                    val resultHandled = Ref.BooleanRef()
                    val pageClosed = Ref.BooleanRef()
                    val helperRef = Ref.ObjectRef<PhoneNumberAuthHelper>()
                    helperRef.element = PhoneNumberAuthHelper.getInstance(
                        activity,
                        TokenResultHandler(callback, activity, pageClosed, resultHandled, helperRef)
                    )
                    synchronized(lock) {
                        // Publishing the helper lets onCreate, onDestroy and onDataSimChanged
                        // close its page later.
                        LoginAuthHelper.authHelper = helperRef.element
                    }
                    helperRef.element.setAuthSDKInfo(key)
                    // Removes custom views registered earlier on the helper, so the header below
                    // is added only once.
                    helperRef.element.removeAuthRegisterViewConfig()
                    helperRef.element.removeAuthRegisterXmlConfig()
                    helperRef.element.setAuthUIConfig(LoginAuthHelper.buildAuthUiConfig(activity))
                    val header = LayoutInflater.from(activity).inflate(R.layout.layout_one_click_header, null, false)
                    header.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    val config = AuthRegisterViewConfig.Builder().setView(header).setRootViewId(0).build()
                    helperRef.element.addAuthRegistViewConfig("chanlu_header", config)
                    helperRef.element.setUIClickListener(
                        UiClickListener(callback, activity, resultHandled, pageClosed, helperRef)
                    )
                    // 5000 is passed as the timeout. The result comes back through
                    // TokenResultHandler and not from this call.
                    helperRef.element.getLoginToken(activity, 5000)
                } catch (e: NoClassDefFoundError) {
                    synchronized(LoginAuthHelper.lock) {
                        LoginAuthHelper.authRunning = false
                        LoginAuthHelper.authHelper = null
                    }
                    callback.onFailure("一键登录SDK未集成：缺少 com.mobile.auth.gatewayauth 依赖")
                } catch (e: Exception) {
                    synchronized(LoginAuthHelper.lock) {
                        LoginAuthHelper.authRunning = false
                        LoginAuthHelper.authHelper = null
                    }
                    callback.onFailure("一键登录SDK调用失败：" + (e.message ?: "unknown"))
                }
            }

            override fun onError(error: String) {
                // A failed key request clears both one-click flags. It is logged, and a
                // LoginOutcomeTask with first argument 2 is posted.
                isOneClickAuthorizing = false
                pendingOneClickLoginAfterAuth = false
                AppLogger.e(TAG, "一键登录失败(outer): $error")
                runOnUiThread(LoginOutcomeTask(2, this@LoginActivity, error))
            }
        })
    }

    fun onOneClickKeyError(error: String) {
        // The flags were already cleared in onError, so refreshing the button re-enables
        // one-click.
        updateOneClickPrimaryEnabledState()
        ToastUtils.showText(this, "一键登录失败: $error")
    }

    fun fetchOneClickPhone(accessToken: String, carrier: String) {
        // Takes a new sequence value. Any fetch still in flight becomes stale, and only this reply
        // is accepted.
        val seq = oneClickFetchSeq.incrementAndGet()
        isOneClickAuthorizing = true
        updateOneClickPrimaryEnabledState()
        NetworkManager.getMobile(accessToken, carrier, object : NetworkManager.Callback<OneClickPhoneData> {
            override fun onSuccess(data: OneClickPhoneData) {
                // The sequence is checked twice. The first check, on the callback thread, keeps a
                // stale reply from writing the fields. The second, on the UI thread, catches a
                // bump made in between. For example, this fetch takes 3 and a SIM change bumps the
                // counter to 4, so the reply is dropped.
                if (seq != oneClickFetchSeq.get()) return
                oneClickPhone = data.phone
                oneClickToken = data.token
                isOneClickAuthorizing = false
                runOnUiThread {
                    if (seq != oneClickFetchSeq.get()) return@runOnUiThread
                    updateOneClickPrimaryEnabledState()
                    // The pending flag is cleared before handleOneClickLogin, so one fetch
                    // triggers at most one automatic login.
                    if (pendingOneClickLoginAfterAuth) {
                        pendingOneClickLoginAfterAuth = false
                        handleOneClickLogin()
                    }
                }
            }

            override fun onError(error: String) {
                if (seq != oneClickFetchSeq.get()) return
                isOneClickAuthorizing = false
                runOnUiThread {
                    if (seq != oneClickFetchSeq.get()) return@runOnUiThread
                    // An error is ignored while a phone and token from an earlier fetch are still
                    // cached, because they can still be used.
                    if (!oneClickPhone.isNullOrBlank() && !oneClickToken.isNullOrBlank()) {
                        AppLogger.w(TAG, "fetchOneClickPhone late error ignored: $error")
                        updateOneClickPrimaryEnabledState()
                        return@runOnUiThread
                    }
                    // With nothing cached, the automatic login is dropped and the user is asked to
                    // pick another method.
                    pendingOneClickLoginAfterAuth = false
                    updateOneClickPrimaryEnabledState()
                    AppLogger.e(TAG, "fetchOneClickPhone failed: $error")
                    ToastUtils.showText(this@LoginActivity, "获取手机号失败，请使用其他方式登录")
                }
            }
        })
    }

    /**
     * Try to auto-login via one-click on startup if a SIM is present.
     * Skips entirely if no SIM card (user will see the normal phone-input flow).
     */
    private fun tryAutoOneClickLogin() {
        if (!hasSimCard()) {
            // No SIM: skip one-click, user uses phone+SMS flow instead
            return
        }
        // Recording the starting subscription here is what later lets onResume and the network
        // callback detect a change of SIM.
        lastDataSubId = getDefaultDataSubId()
        startSdkOneClickAuthAndFetchPhone(continueToLoginAfterPhone = true)
    }

    private fun startToMain() {
        // Unlike navigateMain, this path keeps the task and removes only this activity with
        // finish.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
