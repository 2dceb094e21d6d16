/*
 * Builds the app's pop-up dialogs: confirm and alert boxes, agreement prompts, item lists,
 * text-input and gender pickers, caller-supplied custom views and bottom action sheets. No public
 * method shows a dialog itself. Each one wraps the building in a `make` lambda and passes it to
 * DialogCoordinator.enqueue, which takes the lambda with or without a key. Nothing is inflated or
 * configured until that lambda runs. The custom full-screen dialogs share one window setup: a
 * transparent background, a MATCH_PARENT size and disableDialogAnimations. The bottom sheets
 * instead anchor an AlertDialog to the bottom edge at full width and content height.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.text.SpannableString
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Stateless holder of dialog builders. It keeps no fields, so every call builds its own views,
 * dialog and listeners inside its own lambda.
 */
object SkyDialogs {
    // Turns off window animations, background dimming and window transitions for the dialog.
    private fun disableDialogAnimations(dialog: Dialog) {
        // A dialog without a window is left unchanged, because there is nothing to configure.
        val window = dialog.window ?: return
        // The window's animation style is set to 0 here and again in the attributes below, so that
        // neither path keeps an animation.
        window.setWindowAnimations(0)
        // The attributes are read after the caller's setLayout, so writing them back keeps the
        // MATCH_PARENT width and height.
        val lp = window.attributes
        lp.windowAnimations = 0
        lp.dimAmount = 0f
        // Setting dimAmount to 0 alone would leave the dim flag set, so the FLAG_DIM_BEHIND bit is
        // also masked out and every other flag is kept.
        lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
        window.attributes = lp
        // Clears each enter, exit, reenter, return and shared-element transition, so none of them
        // plays for this window.
        window.enterTransition = null
        window.exitTransition = null
        window.reenterTransition = null
        window.returnTransition = null
        window.sharedElementEnterTransition = null
        window.sharedElementExitTransition = null
    }

    /**
     * Two-button confirm box on a full-screen transparent Dialog. A blank cancelText gives a
     * single-button box, and showIosMessage and showIosAlert rely on this. The confirm colour
     * resource is applied inside runCatching, so an unresolvable id leaves the layout's colour in
     * place. With cancelable false, back presses, outside touches and root taps do not close the
     * box, so only the buttons do.
     */
    fun showIosConfirm(
        activity: Activity,
        title: String,
        message: String,
        cancelText: String = "取消",
        confirmText: String = "确定",
        confirmTextColorRes: Int = R.color.dialog_confirm_text,
        cancelable: Boolean = true,
        key: String? = null,
        onCancel: (() -> Unit)? = null,
        onConfirm: () -> Unit
    ) {
        // Each run of this lambda inflates a new view and creates a new Dialog. Title, message and
        // button texts are copied in as they were passed.
        val make = {
            val view = LayoutInflater.from(activity).inflate(R.layout.view_ios_alert_dialog, null)
            val root = view.findViewById<View>(R.id.root)
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            val tvMessage = view.findViewById<TextView>(R.id.tv_message)
            val btnCancel = view.findViewById<TextView>(R.id.btn_cancel)
            val btnConfirm = view.findViewById<TextView>(R.id.btn_confirm)
            val vDivider = view.findViewById<View>(R.id.v_divider)
            tvTitle.text = title
            tvMessage.text = message
            btnCancel.text = cancelText
            btnConfirm.text = confirmText
            if (cancelText.isBlank()) {
                // A blank check, not an empty check: "  " also hides the cancel button and its
                // divider, leaving only the confirm button.
                btnCancel.visibility = View.GONE
                vDivider.visibility = View.GONE
            } else {
                btnCancel.visibility = View.VISIBLE
                vDivider.visibility = View.VISIBLE
            }
            runCatching { btnConfirm.setTextColor(activity.getColor(confirmTextColorRes)) }
            val dialog = Dialog(activity, R.style.SkyPermissionTipDialogStyle)
            dialog.setContentView(view)
            dialog.setCancelable(cancelable)
            runCatching { dialog.setCanceledOnTouchOutside(cancelable) }
            if (cancelable && root != null) {
                // The window is MATCH_PARENT with a transparent background, so root covers the
                // whole screen. Tapping it dismisses the dialog but does not call onCancel.
                root.setOnClickListener {
                    dialog.dismiss()
                }
            }
            btnCancel.setOnClickListener {
                // The dialog is dismissed before the callback runs. A null onCancel means the tap
                // only closes the box.
                dialog.dismiss()
                onCancel?.invoke()
            }
            btnConfirm.setOnClickListener {
                dialog.dismiss()
                onConfirm()
            }
            dialog.window?.apply {
                // A transparent ColorDrawable(0) replaces the style's window background, so only
                // the inflated layout draws. MATCH_PARENT lets root take the outside taps.
                setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0))
                setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT)
                // disableDialogAnimations runs after setLayout, so its rewrite of the window
                // attributes keeps this size.
                disableDialogAnimations(dialog)
            }
            dialog
        }
        // A non-null key selects the keyed enqueue overload, with true passed as its second
        // argument. Otherwise the factory goes in without a key.
        if (key != null) {
            DialogCoordinator.enqueue(key, true, make)
        } else {
            DialogCoordinator.enqueue(make)
        }
    }

    /**
     * Single-button info box. Passing an empty cancelText hides the cancel side. The confirm text
     * is black and cancelable stays at its default of true.
     */
    fun showIosMessage(
        activity: Activity,
        title: String,
        message: String,
        confirmText: String = "确定",
        key: String? = null
    ) {
        // The confirm action is an empty lambda, so pressing the button only closes the box.
        showIosConfirm(activity, title, message, cancelText = "", confirmText = confirmText, confirmTextColorRes = R.color.QD_Black, key = key, onCancel = null) {}
    }

    fun showIosAlert(
        activity: Activity,
        title: String,
        message: String,
        confirmText: String = "知道了",
        key: String? = null,
        onConfirm: () -> Unit
    ) {
        // cancelable = false means back, outside touches and root taps do not close the alert.
        // Only the confirm button dismisses it and runs onConfirm.
        showIosConfirm(activity, title, message, cancelText = "", confirmText = confirmText, confirmTextColorRes = R.color.QD_Black, cancelable = false, key = key, onCancel = null, onConfirm = onConfirm)
    }

    /**
     * Same layout as showIosConfirm, but the message is a SpannableString and both buttons are
     * always shown. The confirm text is always QD_Black.
     */
    fun showAgreementConfirm(
        activity: Activity,
        title: String,
        message: SpannableString,
        cancelText: String = "不同意",
        confirmText: String = "已阅读并同意",
        cancelable: Boolean = true,
        key: String? = null,
        onCancel: (() -> Unit)? = null,
        onConfirm: () -> Unit
    ) {
        // The message view gets LinkMovementMethod so clickable spans in the message react to
        // taps. A highlightColor of 0 removes the coloured flash on the tapped span.
        val make = {
            val view = LayoutInflater.from(activity).inflate(R.layout.view_ios_alert_dialog, null)
            val root = view.findViewById<View>(R.id.root)
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            val tvMessage = view.findViewById<TextView>(R.id.tv_message)
            val btnCancel = view.findViewById<TextView>(R.id.btn_cancel)
            val btnConfirm = view.findViewById<TextView>(R.id.btn_confirm)
            val vDivider = view.findViewById<View>(R.id.v_divider)
            tvTitle.text = title
            tvMessage.text = message
            tvMessage.movementMethod = android.text.method.LinkMovementMethod.getInstance()
            tvMessage.highlightColor = 0
            btnCancel.text = cancelText
            btnConfirm.text = confirmText
            btnCancel.visibility = View.VISIBLE
            vDivider.visibility = View.VISIBLE
            runCatching { btnConfirm.setTextColor(activity.getColor(R.color.QD_Black)) }
            val dialog = Dialog(activity, R.style.SkyPermissionTipDialogStyle)
            dialog.setContentView(view)
            dialog.setCancelable(cancelable)
            runCatching { dialog.setCanceledOnTouchOutside(cancelable) }
            if (cancelable && root != null) {
                // Only a cancelable dialog closes on a root tap, and that path calls neither
                // onCancel nor onConfirm.
                root.setOnClickListener {
                    dialog.dismiss()
                }
            }
            btnCancel.setOnClickListener {
                dialog.dismiss()
                // Declining dismisses the dialog first and then calls onCancel, if one was given.
                onCancel?.invoke()
            }
            btnConfirm.setOnClickListener {
                dialog.dismiss()
                onConfirm()
            }
            dialog.window?.apply {
                setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0))
                setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT)
                disableDialogAnimations(dialog)
            }
            dialog
        }
        if (key != null) {
            DialogCoordinator.enqueue(key, true, make)
        } else {
            DialogCoordinator.enqueue(make)
        }
    }

    /**
     * Plain AlertDialog list in SkyCenterDialogStyle. onSelect gets the zero-based position of the
     * tapped entry in items. Clicking a setItems entry also dismisses an AlertDialog.
     */
    fun showIosItems(
        activity: Activity,
        title: String,
        items: Array<String>,
        key: String? = null,
        onSelect: (Int) -> Unit
    ) {
        // There is no custom layout here, so the builder's own title and list views are used.
        val make = {
            val builder = AlertDialog.Builder(activity, R.style.SkyCenterDialogStyle)
                .setTitle(title)
                .setItems(items, DialogInterface.OnClickListener { _, which -> onSelect(which) })
            val dialog = builder.create()
            dialog.setOnShowListener {
                // The background is made transparent in the show listener, after the window has
                // been set up for display.
                dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0))
            }
            dialog
        }
        if (key != null) {
            DialogCoordinator.enqueue(key, true, make)
        } else {
            DialogCoordinator.enqueue(make)
        }
    }

    /**
     * Material-styled list. A null or blank title is skipped, so only the items are shown. Item
     * clicks report the index, as in showIosItems.
     */
    fun showList(
        activity: Activity,
        title: String?,
        items: Array<String>,
        key: String? = null,
        onSelect: (Int) -> Unit
    ) {
        // builder.create() is the lambda's result, so the dialog is returned unshown.
        val make = {
            val builder = MaterialAlertDialogBuilder(activity)
            if (!title.isNullOrBlank()) builder.setTitle(title)
            builder.setItems(items, DialogInterface.OnClickListener { _, which -> onSelect(which) })
            builder.create()
        }
        if (key != null) {
            DialogCoordinator.enqueue(key, true, make)
        } else {
            DialogCoordinator.enqueue(make)
        }
    }

    /**
     * Single-line text prompt. The initial text is pre-filled with the cursor at its end. The
     * typed text is trimmed, and onConfirm only receives it when it is non-empty. Cancel, back,
     * outside touches and root taps just close the dialog.
     */
    fun showInput(
        activity: Activity,
        title: String,
        hint: String,
        initial: String? = null,
        cancelText: String = "取消",
        confirmText: String = "确定",
        maxLength: Int? = null,
        key: String? = null,
        onConfirm: (String) -> Unit
    ) {
        val make = {
            val view = LayoutInflater.from(activity).inflate(R.layout.view_ios_edit_dialog, null)
            val root = view.findViewById<View>(R.id.root)
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            val etInput = view.findViewById<EditText>(R.id.et_input)
            val btnCancel = view.findViewById<TextView>(R.id.btn_cancel)
            val btnConfirm = view.findViewById<TextView>(R.id.btn_confirm)
            tvTitle.text = title
            etInput.hint = hint
            if (!initial.isNullOrEmpty()) etInput.setText(initial)
            etInput.setSelection(etInput.text?.length ?: 0)
            if (maxLength != null && maxLength > 0) {
                // Assigning the array replaces any filters the layout set. A maxLength of null, 0
                // or a negative number leaves the input unlimited.
                etInput.filters = arrayOf(android.text.InputFilter.LengthFilter(maxLength))
            }
            btnCancel.text = cancelText
            btnConfirm.text = confirmText
            val dialog = Dialog(activity, R.style.SkyPermissionTipDialogStyle)
            dialog.setContentView(view)
            dialog.setCancelable(true)
            runCatching { dialog.setCanceledOnTouchOutside(true) }
            root?.setOnClickListener { dialog.dismiss() }
            dialog.window?.apply {
                setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0))
                setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT)
                disableDialogAnimations(dialog)
            }
            btnCancel.setOnClickListener { dialog.dismiss() }
            btnConfirm.setOnClickListener {
                // Whitespace at both ends is dropped first, so "  ab " becomes "ab".
                val value = etInput.text?.toString()?.trim().orEmpty()
                // Empty or all-space input leaves the dialog open and calls nothing, so the user
                // must type text or cancel.
                if (value.isNotEmpty()) {
                    dialog.dismiss()
                    onConfirm(value)
                }
            }
            dialog
        }
        if (key != null) {
            DialogCoordinator.enqueue(key, true, make)
        } else {
            DialogCoordinator.enqueue(make)
        }
    }

    /**
     * Variant of showInput with fixed button texts from the layout. A null initial is written as
     * empty text. allowEmpty decides whether blank input is accepted.
     */
    fun showEditNameDialog(
        activity: Activity,
        title: String,
        hint: String,
        initial: String? = null,
        maxLength: Int? = null,
        allowEmpty: Boolean = false,
        key: String? = null,
        onConfirm: (String) -> Unit
    ) {
        val make = {
            val view = LayoutInflater.from(activity).inflate(R.layout.view_ios_edit_dialog, null)
            val root = view.findViewById<View>(R.id.root)
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            val etName = view.findViewById<android.widget.EditText>(R.id.et_input)
            val btnCancel = view.findViewById<TextView>(R.id.btn_cancel)
            val btnConfirm = view.findViewById<TextView>(R.id.btn_confirm)

            tvTitle.text = title
            etName.hint = hint
            etName.setText(initial ?: "")
            etName.setSelection(etName.text?.length ?: 0)
            if (maxLength != null && maxLength > 0) {
                // As in showInput, only a positive maxLength installs a LengthFilter.
                etName.filters = arrayOf(android.text.InputFilter.LengthFilter(maxLength))
            }

            val dialog = Dialog(activity, R.style.SkyPermissionTipDialogStyle)
            dialog.setContentView(view)
            dialog.setCancelable(true)
            runCatching { dialog.setCanceledOnTouchOutside(true) }
            root?.setOnClickListener { dialog.dismiss() }

            dialog.window?.apply {
                setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0))
                setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT)
                disableDialogAnimations(dialog)
            }

            btnCancel.setOnClickListener { dialog.dismiss() }
            btnConfirm.setOnClickListener {
                // The value is trimmed before the check, so with allowEmpty true "   " is passed
                // on as "".
                val value = etName.text?.toString()?.trim().orEmpty()
                // When empty input is not allowed, a blank value returns from the click listener
                // and the dialog stays open.
                if (!allowEmpty && value.isBlank()) return@setOnClickListener
                dialog.dismiss()
                onConfirm(value)
            }
            dialog
        }
        // Same keyed or unkeyed enqueue choice as the other builders.
        if (key != null) DialogCoordinator.enqueue(key, true, make) else DialogCoordinator.enqueue(make)
    }

    /**
     * Gender picker built on the shared full-screen window setup. onSelect receives "1" from the
     * ll_male row and "2" from the ll_female row. The close icon, root taps, back and outside
     * touches dismiss the picker without a callback.
     */
    fun showEditGenderDialog(
        activity: Activity,
        key: String? = null,
        onSelect: (String) -> Unit
    ) {
        val make = {
            val view = LayoutInflater.from(activity).inflate(R.layout.view_edit_gender_dialog, null)
            val root = view.findViewById<View>(R.id.root)

            val dialog = Dialog(activity, R.style.SkyPermissionTipDialogStyle)
            dialog.setContentView(view)
            dialog.setCancelable(true)
            runCatching { dialog.setCanceledOnTouchOutside(true) }
            root?.setOnClickListener { dialog.dismiss() }

            dialog.window?.apply {
                setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0))
                setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT)
                disableDialogAnimations(dialog)
            }

            fun pick(v: String) {
                // Dismissal comes before the callback, so the dialog is already closing when
                // onSelect runs.
                dialog.dismiss()
                onSelect(v)
            }

            view.findViewById<View>(R.id.ll_male).setOnClickListener { pick("1") }
            view.findViewById<View>(R.id.ll_female).setOnClickListener { pick("2") }
            view.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }

            dialog
        }

        // The factory is queued like the others, and the view is only inflated when it runs.
        if (key != null) DialogCoordinator.enqueue(key, true, make) else DialogCoordinator.enqueue(make)
    }

    fun showCreateGroupingDialog(
        activity: Activity,
        key: String? = null,
        maxLength: Int = 30,
        onConfirm: (String) -> Unit
    ) {
        // Thin wrapper over showInput with fixed group texts and a default limit of 30 characters.
        // Values reaching onConfirm are already trimmed and non-empty.
        showInput(
            activity = activity,
            title = "新建分组",
            hint = "请输入分组名称",
            cancelText = "取消",
            confirmText = "确定",
            maxLength = maxLength,
            key = key
        ) { value ->
            if (value.isBlank()) {
                ToastUtils.showText(activity, "请输入分组名称")
                return@showInput
            }
            onConfirm(value)
        }
    }

    /**
     * Wraps a view supplied by the caller in the full-screen transparent Dialog. If the view has a
     * child with id root, that child closes a cancelable dialog when tapped. onBind runs after all
     * window setup, so the caller can attach listeners to the finished dialog.
     */
    fun showFullScreenDialog(
        activity: Activity,
        view: View,
        cancelable: Boolean = true,
        key: String? = null,
        onBind: (Dialog) -> Unit
    ) {
        val make = {
            val root = view.findViewById<View>(R.id.root)
            val dialog = Dialog(activity, R.style.SkyPermissionTipDialogStyle)
            dialog.setContentView(view)
            dialog.setCancelable(cancelable)
            runCatching { dialog.setCanceledOnTouchOutside(cancelable) }
            if (cancelable && root != null) {
                // A root tap dismisses the dialog without any other callback. A non-cancelable
                // dialog or a view without root gets no such listener.
                root.setOnClickListener { dialog.dismiss() }
            }
            dialog.window?.apply {
                // The window setup is the same as the built-in full-screen dialogs, so the passed
                // view must draw its own backdrop.
                setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0))
                setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT)
                // disableDialogAnimations runs here before onBind, so onBind sees the final window
                // attributes.
                disableDialogAnimations(dialog)
            }
            onBind(dialog)
            dialog
        }
        if (key != null) DialogCoordinator.enqueue(key, true, make) else DialogCoordinator.enqueue(make)
    }

    /**
     * Centred AlertDialog around the caller's view, in SkyCenterDialogStyle unless another style
     * is given. No window changes are made here, so any sizing or background work is left to
     * onBind.
     */
    fun showCenterCustomView(
        activity: Activity,
        view: View,
        styleRes: Int = R.style.SkyCenterDialogStyle,
        key: String? = null,
        onBind: (AlertDialog) -> Unit
    ) {
        // onBind runs on the created but unshown dialog.
        val make = {
            val dialog = AlertDialog.Builder(activity, styleRes).setView(view).create()
            onBind(dialog)
            dialog
        }
        if (key != null) DialogCoordinator.enqueue(key, true, make) else DialogCoordinator.enqueue(make)
    }

    /**
     * Bottom sheet with a message, one action button and a cancel button. The title view is hidden
     * when the title is null or blank. The action button runs onAction and then closes the sheet.
     */
    fun showBottomAction(
        activity: Activity,
        title: String? = null,
        message: String,
        actionText: String,
        cancelText: String = "取消",
        key: String? = null,
        onAction: () -> Unit
    ) {
        val make = {
            val view = LayoutInflater.from(activity).inflate(R.layout.view_bottom_action_dialog, null)
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            if (title.isNullOrBlank()) {
                tvTitle.visibility = View.GONE
            } else {
                tvTitle.visibility = View.VISIBLE
                tvTitle.text = title
            }
            view.findViewById<TextView>(R.id.tv_message).text = message
            val btnAction = view.findViewById<TextView>(R.id.btn_action)
            btnAction.text = actionText
            view.findViewById<TextView>(R.id.btn_cancel).text = cancelText
            val dialog = AlertDialog.Builder(activity, R.style.SkyBottomActionDialogStyle)
                .setView(view)
                .create()
            view.findViewById<View>(R.id.btn_cancel).setOnClickListener {
                dialog.dismiss()
            }
            btnAction.setOnClickListener {
                // Disabling the button first means a second tap before dismissal cannot call
                // onAction again.
                btnAction.isEnabled = false
                // Unlike the other builders, this one calls the callback before dismissing, so
                // onAction runs while the sheet is still showing.
                onAction()
                dialog.dismiss()
            }
            dialog.window?.apply {
                // Zero decor padding with bottom gravity, MATCH_PARENT width and WRAP_CONTENT
                // height makes the sheet span the screen edge to edge, as tall as its content.
                decorView.setPadding(0, 0, 0, 0)
                setGravity(android.view.Gravity.BOTTOM or android.view.Gravity.CENTER_HORIZONTAL)
                setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0))
                val lp = attributes
                lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT
                lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT
                attributes = lp
            }
            dialog
        }
        if (key != null) DialogCoordinator.enqueue(key, true, make) else DialogCoordinator.enqueue(make)
    }

    /**
     * Like showBottomAction, but onAction receives the dialog and nothing here dismisses it after
     * the action. Closing the sheet is up to the caller, apart from the cancel button.
     */
    fun showBottomActionWithDialog(
        activity: Activity,
        title: String? = null,
        message: String,
        actionText: String,
        cancelText: String = "取消",
        key: String? = null,
        onAction: (AlertDialog) -> Unit
    ) {
        val make = {
            val view = LayoutInflater.from(activity).inflate(R.layout.view_bottom_action_dialog, null)
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            if (title.isNullOrBlank()) {
                tvTitle.visibility = View.GONE
            } else {
                tvTitle.visibility = View.VISIBLE
                tvTitle.text = title
            }
            view.findViewById<TextView>(R.id.tv_message).text = message
            val btnAction = view.findViewById<TextView>(R.id.btn_action)
            btnAction.text = actionText
            view.findViewById<TextView>(R.id.btn_cancel).text = cancelText
            val dialog = AlertDialog.Builder(activity, R.style.SkyBottomActionDialogStyle)
                .setView(view)
                .create()
            view.findViewById<View>(R.id.btn_cancel).setOnClickListener {
                dialog.dismiss()
            }
            btnAction.setOnClickListener {
                // The action button stays disabled after onAction returns, so the same sheet
                // cannot run the action twice.
                btnAction.isEnabled = false
                onAction(dialog)
            }
            dialog.window?.apply {
                // The window gets the same bottom-anchored, full-width layout as showBottomAction.
                decorView.setPadding(0, 0, 0, 0)
                setGravity(android.view.Gravity.BOTTOM or android.view.Gravity.CENTER_HORIZONTAL)
                setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0))
                val lp = attributes
                lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT
                lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT
                attributes = lp
            }
            dialog
        }
        if (key != null) DialogCoordinator.enqueue(key, true, make) else DialogCoordinator.enqueue(make)
    }

    /**
     * Bottom sheet whose rows are built at run time from options. A divider goes between rows, and
     * a tap on a row closes the sheet and reports that row's index. The cancel button only
     * dismisses. Unlike the other sheets, this one gets a window animation style.
     */
    fun showBottomOptions(
        activity: Activity,
        options: Array<String>,
        title: String? = null,
        cancelText: String = "取消",
        key: String? = null,
        onSelect: (Int) -> Unit
    ) {
        // The layout supplies only the container, title, title divider and cancel button. Every
        // option row is added in the loop below.
        val make = {
            val view = LayoutInflater.from(activity).inflate(R.layout.view_bottom_options_dialog, null)
            val llItems = view.findViewById<LinearLayout>(R.id.ll_items)
            val btnCancel = view.findViewById<TextView>(R.id.btn_cancel)
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            val tvDivider = view.findViewById<View>(R.id.v_title_divider)
            if (title.isNullOrBlank()) {
                // Without a title, the divider under it is hidden too, so the list starts at the
                // top.
                tvTitle.visibility = View.GONE
                tvDivider.visibility = View.GONE
            } else {
                tvTitle.visibility = View.VISIBLE
                tvTitle.text = title
                tvDivider.visibility = View.VISIBLE
            }
            btnCancel.text = cancelText
            val dialog = AlertDialog.Builder(activity, R.style.SkyBottomActionDialogStyle)
                .setView(view)
                .create()
            options.forEachIndexed { index, item ->
                if (index > 0) {
                    // Dividers go only before rows after the first. Three options give row, line,
                    // row, line, row: five children.
                    val line = View(activity)
                    // The divider height of 1 is in raw pixels, not dp.
                    line.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1
                    )
                    line.setBackgroundColor(activity.getColor(R.color.QD_Gray))
                    llItems.addView(line)
                }
                val tv = TextView(activity)
                // The row height of 56dp becomes pixels through the display density. At a density
                // of 3.0, for example, it is 168 px.
                tv.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, activity.resources.displayMetrics).toInt()
                )
                tv.gravity = android.view.Gravity.CENTER
                tv.text = item
                tv.setTextColor(activity.getColor(R.color.QD_Black))
                tv.textSize = 18f
                val outValue = TypedValue()
                // Resolves the theme's selectableItemBackground, so each row shows the standard
                // touch feedback.
                activity.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                tv.setBackgroundResource(outValue.resourceId)
                // index is captured per row by forEachIndexed, so each listener reports its own
                // position.
                tv.setOnClickListener {
                    dialog.dismiss()
                    onSelect(index)
                }
                llItems.addView(tv)
            }
            btnCancel.setOnClickListener {
                dialog.dismiss()
            }
            dialog.window?.apply {
                decorView.setPadding(0, 0, 0, 0)
                setGravity(android.view.Gravity.BOTTOM or android.view.Gravity.CENTER_HORIZONTAL)
                // The sheet animation is applied here, while the full-screen dialogs have theirs
                // turned off.
                setWindowAnimations(R.style.SkyBottomActionSheetAnimation)
                setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0))
                val lp = attributes
                lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT
                lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT
                attributes = lp
            }
            dialog
        }
        // The keyed or unkeyed enqueue works as in every other builder in this object.
        if (key != null) DialogCoordinator.enqueue(key, true, make) else DialogCoordinator.enqueue(make)
    }
}
