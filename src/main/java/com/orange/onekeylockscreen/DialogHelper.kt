/*
 * Builds and shows three modal dialogs: a confirm/cancel choice, a confirmation before data
 * sharing is turned off, and a privacy consent dialog whose text holds two agreement spans. Each
 * show method stores the caller's context weakly, inflates a layout, hands its buttons to listener
 * objects that hold the caller's callback, and keeps the created dialog in shared singleton state.
 * dismiss() closes that stored dialog, so callers such as SettingActivity.ShareCallback use it to
 * close whatever was shown last.
 */
package com.orange.onekeylockscreen

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.widget.Button
import android.widget.CheckBox
import android.widget.ScrollView
import android.widget.TextView
import com.dalnolin.pseudo.R
import com.dalnolin.pseudo.privacy.AgreementSpan
import com.dalnolin.pseudo.ui.AgreeClickListener
import com.dalnolin.pseudo.ui.ChoiceClickListener
import com.dalnolin.pseudo.ui.DisagreeClickListener
import com.dalnolin.pseudo.ui.UnderAgeCheckListener
import com.dalnolin.pseudo.internal.AgreementState
import com.zenvivel.umlibrary.UMPostUtils
import java.lang.ref.WeakReference

object DialogHelper {
    /**
     * Each show method overwrites this and reads it back at once, while its own parameter still
     * holds the context strongly, so get() yields that context there.
     */
    private var contextRef: WeakReference<Context>? = null
    /**
     * Each show call replaces this, so only the most recently created dialog can be closed through
     * dismiss().
     */
    private var currentDialog: AlertDialog? = null

    @SuppressLint("InflateParams")
    fun showConfirmDialog(activity: MainActivity, callback: DialogCallback) {
        contextRef = WeakReference<Context>(activity)
        val builder = AlertDialog.Builder(contextRef!!.get())
        val dialogView = LayoutInflater.from(contextRef!!.get()).inflate(R.layout.dialog_confirm, null, false)
        val confirmBtn = dialogView.findViewById<Button>(R.id.btn_confirm)
        val cancelBtn = dialogView.findViewById<Button>(R.id.btn_cancel)
        // Both buttons get the same callback, and only the integer code handed to
        // ChoiceClickListener differs between them.
        confirmBtn.setOnClickListener(ChoiceClickListener(callback, 2))
        cancelBtn.setOnClickListener(ChoiceClickListener(callback, 3))
        currentDialog = builder.setView(dialogView).create()
        // Neither a tap outside nor the back key cancels this dialog, so it stays open until
        // dismiss() runs.
        currentDialog!!.setCanceledOnTouchOutside(false)
        currentDialog!!.setCancelable(false)
        currentDialog!!.show()
    }

    fun showShareCloseDialog(activity: Context, callback: SettingActivity.ShareCallback) {
        contextRef = WeakReference(activity)
        val builder = AlertDialog.Builder(contextRef!!.get())
        val dialogView = LayoutInflater.from(contextRef!!.get()).inflate(R.layout.dialog_confirm_light, null, false)
        val confirmBtn = dialogView.findViewById<Button>(R.id.btn_confirm)
        val cancelBtn = dialogView.findViewById<Button>(R.id.btn_cancel)
        val title = dialogView.findViewById<TextView>(R.id.dialog_title)
        // Reuses the light confirm layout with title and labels set in code, and passes codes 0
        // and 1 instead of 2 and 3.
        title.text = "是否确认关闭数据共享功能?"
        confirmBtn.text = "确定"
        cancelBtn.text = "取消"
        confirmBtn.setOnClickListener(ChoiceClickListener(callback, 0))
        cancelBtn.setOnClickListener(ChoiceClickListener(callback, 1))
        currentDialog = builder.setView(dialogView).create()
        currentDialog!!.setCanceledOnTouchOutside(false)
        currentDialog!!.setCancelable(false)
        currentDialog!!.show()
    }

    @SuppressLint("InflateParams")
    fun showPrivacyDialog(host: Context, callback: DialogCallback) {
        contextRef = WeakReference(host)
        // One new AgreementState per dialog is shared by the agree and disagree listeners.
        val agreementState = AgreementState()
        val builder = AlertDialog.Builder(contextRef!!.get())
        val dialogView = LayoutInflater.from(contextRef!!.get()).inflate(R.layout.dialog_privacy, null, false)
        val titleView = dialogView.findViewById<TextView>(R.id.dialog_title)
        val contentView = dialogView.findViewById<TextView>(R.id.tv_content)
        val disagreeView = dialogView.findViewById<TextView>(R.id.dialog_action1)
        val scrollView = dialogView.findViewById<ScrollView>(com.lorsatia.tbird.R.id.scrollView)
        val agreeView = dialogView.findViewById<TextView>(R.id.dialog_action2)
        val minorCheckView = dialogView.findViewById<CheckBox>(R.id.cb_minor)
        val agreementTitle = "《" + host.getString(R.string.agreement_title) + "》"
        val agreementLink = SpannableString(agreementTitle)
        val joinText = SpannableString("及")
        val policyLabel = "《" + host.getString(R.string.policy_title) + "》。"
        val policyLink = SpannableString(policyLabel)
        // The span covers the last four characters before the
        // closing 》. With a four-character title the length is 6 and the span runs from 1 to 5.
        agreementLink.setSpan(AgreementSpan(host, false), agreementLink.length - 5, agreementLink.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The policy label ends in 》。, so stopping two short of the end leaves both characters
        // outside the span; a four-character title gives length 7 and a span from 1 to 5.
        policyLink.setSpan(AgreementSpan(host, true), 1, policyLink.length - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val spanText = SpannableStringBuilder("点击“同意并继续”，即表示您已年满16岁且同意以上数据获取和权限获取，并允许我们使用我们的")
        spanText.append(agreementLink)
        spanText.append(joinText)
        spanText.append(policyLink)
        // LinkMovementMethod is needed for clickable spans in a TextView to receive taps.
        contentView.movementMethod = LinkMovementMethod.getInstance()
        contentView.text = spanText
        titleView.highlightColor = Color.WHITE
        // The checkbox starts checked when no under16 value has been stored yet.
        val minorState = host.getApplicationContext().getSharedPreferences("GlobalConfig", Context.MODE_PRIVATE).getBoolean("under16", true)
        minorCheckView.isChecked = minorState
        minorCheckView.setOnCheckedChangeListener(UnderAgeCheckListener(host))
        agreeView.setOnClickListener(AgreeClickListener(agreementState, host, callback))
        // Besides the shared state and callback, the disagree listener gets the scroll view, the
        // checkbox and the dialog_checknot view.
        disagreeView.setOnClickListener(DisagreeClickListener(agreementState, host, callback, scrollView, minorCheckView, dialogView.findViewById(R.id.dialog_checknot)))
        currentDialog = builder.setView(dialogView).create()
        // Only outside taps are blocked here; setCancelable(false) is not called, so the back key
        // can still cancel this dialog.
        currentDialog!!.setCanceledOnTouchOutside(false)
        currentDialog!!.show()
        UMPostUtils.onEvent(host.getApplicationContext(), "tips_pop_show")
    }

    @JvmStatic
    fun dismiss() {
        // A call with nothing showing does nothing, and the reference is cleared only when the
        // dialog was showing.
        if (currentDialog != null && currentDialog!!.isShowing) {
            currentDialog!!.dismiss()
            currentDialog = null
        }
    }

    interface DialogCallback {
        fun onConfirm()
        fun onCancel()
    }
}
