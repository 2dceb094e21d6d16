/*
 * Base activity that draws edge to edge behind transparent system bars and picks the bar icon
 * style from the night-mode bit. Every setContentView variant and every fragment view passes
 * through ensureTopBarOnTop, so a view with id topAppBar is lifted above its siblings. It also
 * provides inset padding helpers, a lazily created loading dialog, queued success dialogs, and
 * registration with LogoutHandler while the activity is resumed.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.DialogCoordinator
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.IOSBounceApplier
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.LogoutHandler
import app.core.TextDialogFactory

abstract class BaseActivity : AppCompatActivity() {

    /**
     * This handler runs on the main looper, and all of its pending work is removed in onDestroy.
     */
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    private var loadingDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is laid out under the system bars, so views must add their own padding with the
        // inset helpers below.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
            window.isStatusBarContrastEnforced = false
        }

        // The value is true when the night-mode bit is not set, so the light-bar appearance, which
        // uses dark icons, applies in day mode.
        val isDarkTheme =
            (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = isDarkTheme
        windowInsetsController.isAppearanceLightNavigationBars = isDarkTheme

        // Passing true as the second argument registers recursively, so nested child fragments are
        // also covered.
        supportFragmentManager.registerFragmentLifecycleCallbacks(
            object : androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentViewCreated(
                    fm: androidx.fragment.app.FragmentManager,
                    f: androidx.fragment.app.Fragment,
                    v: View,
                    savedInstanceState: Bundle?
                ) {
                    ensureTopBarOnTop(v)
                }
            },
            true
        )
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // This runs after super so the inflated content exists in the decor view.
        IOSBounceApplier.apply(window.decorView)

        ensureTopBarOnTop(window.decorView)
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        IOSBounceApplier.apply(window.decorView)

        ensureTopBarOnTop(window.decorView)
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        IOSBounceApplier.apply(window.decorView)
        ensureTopBarOnTop(window.decorView)
    }

    fun applySystemBarInsets(rootView: View, applyBottom: Boolean = false) {
        // Top padding is replaced by the system-bar inset, and bottom padding becomes that inset
        // or 0, which overwrites any bottom padding from the layout.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                v.paddingLeft,
                systemBars.top,
                v.paddingRight,
                if (applyBottom) systemBars.bottom else 0
            )
            // The insets are consumed here, so children of rootView do not receive them.
            WindowInsetsCompat.CONSUMED
        }
    }

    fun applyBottomNavInsets(view: View) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                v.paddingLeft,
                v.paddingTop,
                v.paddingRight,
                navInsets.bottom
            )
            // The insets are returned unconsumed, so other views still get them.
            insets
        }
    }

    fun showLoading() {
        // The dialog is built only once and then reused until onDestroy clears it.
        if (loadingDialog == null) {
            loadingDialog = Dialog(this).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(ProgressBar(this@BaseActivity))
                setCancelable(false)
                window?.apply {
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    setLayout(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    setGravity(Gravity.CENTER)
                }
            }
        }
        // Showing a dialog on a finishing or destroyed activity would fail, so nothing is shown
        // then.
        if (!isFinishing && !isDestroyed) {
            loadingDialog?.show()
        }
    }

    fun hideLoading() {
        if (!isFinishing && !isDestroyed) {
            loadingDialog?.dismiss()
        }
    }

    fun showSuccessDialog(
        message: String = "操作成功",
        autoDismissDelay: Long = 1500L
    ) {
        // Success dialogs go through DialogCoordinator under the "success_toast" key instead of
        // being shown directly.
        if (isFinishing || isDestroyed) return
        DialogCoordinator.enqueue(
            "success_toast",
            factory = TextDialogFactory(this, message, autoDismissDelay)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message posted to this handler.
        handler.removeCallbacksAndMessages(null)
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    override fun onResume() {
        super.onResume()
        // The activity is registered only while resumed, and unregistration happens in onPause.
        LogoutHandler.registerActivity(this)
    }

    override fun onPause() {
        super.onPause()
        LogoutHandler.unregisterActivity(this)
    }

    fun ensureTopBarOnTop(root: View?) {
        root?.findViewById<View>(R.id.topAppBar)?.let {
            // Elevation 10 plus translationZ 10 gives the bar a z of 20, so it draws above its
            // siblings.
            it.elevation = 10f
            it.translationZ = 10f
            // A null outline provider removes the shadow while keeping the higher z order.
            it.outlineProvider = null
        }
    }
}
