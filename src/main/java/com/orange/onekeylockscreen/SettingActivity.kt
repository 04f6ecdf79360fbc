/*
 * Settings screen that wires its rows to SettingClickListener codes, shows the app version with a
 * device label, and keeps a data-sharing label in step with the share_open flag in GlobalConfig.
 * Turning sharing off goes through DialogHelper's confirm dialog and ShareCallback, which writes
 * the flag and refreshes the label, while turning it on happens at once.
 * openAccessibilitySettings() sets a flag that onResume() consumes on return, and the screen
 * closes if the accessibility service is then on. Analytics events are sent on creation, pause,
 * resume and the share actions.
 */
package com.orange.onekeylockscreen

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalnolin.pseudo.device.DeviceInfo
import com.dalnolin.pseudo.core.AccessibilityUtils
import com.dalnolin.pseudo.ui.SettingClickListener
import com.zenvivel.umlibrary.UMPostUtils

class SettingActivity : AppCompatActivity() {
    /**
     * Set before leaving for the accessibility settings and cleared by the first onResume() that
     * follows.
     */
    private var isWaitingAccessibility = false
    private lateinit var shareText: TextView

    fun openAccessibilitySettings() {
        isWaitingAccessibility = true
        startActivity(Intent(ACTION_ACCESSIBILITY_SETTINGS))
        // GuideActivity is started second, so it opens above the settings screen.
        startActivity(Intent(this, GuideActivity::class.java))
    }

    fun toggleShare() {
        // share_open counts as on when never stored, so the first toggle shows the close dialog.
        val statusValue = getApplicationContext().getSharedPreferences("GlobalConfig", MODE_PRIVATE).getBoolean("share_open", true)
        if (statusValue) {
            UMPostUtils.onEvent(getApplicationContext(), "off_data_click")
            DialogHelper.showShareCloseDialog(this, ShareCallback(this))
        } else {
            // Re-enabling needs no confirmation. apply() updates the in-memory preferences at
            // once, so updateShareText() already reads the new value.
            getApplicationContext().getSharedPreferences("GlobalConfig", MODE_PRIVATE).edit().putBoolean("share_open", true).apply()
            updateShareText()
            Toast.makeText(getApplicationContext(), "共享功能已开启", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Receives the share-close dialog's choices and holds the activity so it can refresh the label
     * after confirming.
     */
    class ShareCallback(private val activity: SettingActivity) : DialogHelper.DialogCallback {
        override fun onConfirm() {
            UMPostUtils.onEvent(activity.getApplicationContext(), "off_data_succeed")
            // The flag is written before updateShareText(), so the label switches to the off text.
            activity.getApplicationContext().getSharedPreferences("GlobalConfig", Context.MODE_PRIVATE).edit().putBoolean("share_open", false).apply()
            DialogHelper.dismiss()
            activity.updateShareText()
        }

        override fun onCancel() {
            DialogHelper.dismiss()
        }
    }

    /**
     * Reads shareText, which onCreate() assigns; calling earlier throws for the uninitialized
     * lateinit field.
     */
    private fun updateShareText() {
        val enabled = getApplicationContext().getSharedPreferences("GlobalConfig", MODE_PRIVATE).getBoolean("share_open", true)
        if (enabled) {
            shareText.setText(resources.getString(R.string.setting_tv_data_use_sharing))
        } else {
            shareText.setText(resources.getString(R.string.setting_tv_other_use_luck))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        val lockScreenContainer = findViewById<RelativeLayout>(R.id.setting_tv_lock_screen)
        val interestedContainer = findViewById<RelativeLayout>(R.id.setting_tv_interested_in)
        val shareContainer = findViewById<RelativeLayout>(R.id.setting_tv_data_use_sharing)
        val otherUsesContainer = findViewById<RelativeLayout>(R.id.setting_tv_other_uses)
        shareText = findViewById<TextView>(R.id.setting_tv_click_share)

        val versionName = findViewById<TextView>(R.id.setting_tv_version_name)
        // Any failure reading the package info leaves the version empty, so the label then starts
        // with the three spaces.
        val version = try {
            getApplicationContext().packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
            ""
        }
        val versionLabel = "$version   ${DeviceInfo.getLabel(getApplicationContext())}"
        versionName.setText(versionLabel)

        val protocolContainer = findViewById<RelativeLayout>(R.id.setting_tv_protocol)
        val backButton = findViewById<ImageView>(R.id.setting_iv_item_back)

        // All rows share one listener class and are told apart by code, 0 for back through 5 for
        // the protocol row.
        backButton.setOnClickListener(SettingClickListener(this, 0))
        lockScreenContainer.setOnClickListener(SettingClickListener(this, 1))
        interestedContainer.setOnClickListener(SettingClickListener(this, 2))
        otherUsesContainer.setOnClickListener(SettingClickListener(this, 3))
        shareContainer.setOnClickListener(SettingClickListener(this, 4))

        // On Huawei devices the entry is only shown while the accessibility service is off
        if (Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true) && !AccessibilityUtils.isAccessibilitySettingsOn(getApplicationContext())) {
            // Visibility is only ever set to VISIBLE here; otherwise the row keeps what the layout
            // declares.
            protocolContainer.setVisibility(View.VISIBLE)
            protocolContainer.setOnClickListener(SettingClickListener(this, 5))
        }

        updateShareText()
        UMPostUtils.onEvent(getApplicationContext(), "settings_show")
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
        // Returning from the accessibility settings opened by openAccessibilitySettings()
        if (isWaitingAccessibility) {
            isWaitingAccessibility = false
            // The screen closes only if the service is now on; otherwise it stays, with the flag
            // already cleared.
            val enabled = AccessibilityUtils.isAccessibilitySettingsOn(getApplicationContext())
            if (enabled) {
                Toast.makeText(getApplicationContext(), "锁屏功能已开启 ", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
}
