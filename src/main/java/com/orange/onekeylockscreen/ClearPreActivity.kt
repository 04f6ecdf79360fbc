/*
 * Shows a screen with cancel and permission buttons and handles the result that returns under
 * request code 1193046. On that result it checks whether the usage-stats app op is allowed for
 * this app's uid. If it is, it logs an analytics event and stores Has_Permission true in the
 * GlobalConfig preferences. It then closes with RESULT_OK either way. Pause and resume are
 * forwarded to UMPostUtils.
 */
package com.orange.onekeylockscreen

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.widget.Button
import com.dalnolin.pseudo.callback.ClearPreClickListener
import com.zenvivel.umlibrary.UMPostUtils

class ClearPreActivity : Activity() {
    companion object {
        const val DEFAULT_CODE = 0
    }

    private lateinit var permissionButton: Button

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code is handled; results with any other code are ignored and the
        // activity stays open.
        if (requestCode == 1193046) {
            val appOps = getSystemService(APP_OPS_SERVICE) as AppOpsManager
            // checkOpNoThrow returns a mode instead of throwing, so a denied or unknown state
            // simply skips the save below.
            val mode = appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                packageName
            )
            if (mode == AppOpsManager.MODE_ALLOWED) {
                UMPostUtils.onEvent(applicationContext, "advanced_perm_users")
                getSharedPreferences(
                    "GlobalConfig",
                    Context.MODE_PRIVATE
                ).edit().putBoolean(
                    "Has_Permission", true
                ).apply()
            }
            // RESULT_OK is set whether or not access was granted, so a caller must read
            // Has_Permission to learn the outcome.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_permission)
        permissionButton = findViewById(R.id.btnSetPermission)
        val cancelButton = findViewById<Button>(R.id.btnCancel)
        // Both buttons use the same listener type and differ only in the code passed: 0 here and 1
        // below.
        cancelButton.setOnClickListener(ClearPreClickListener(this, DEFAULT_CODE))
        permissionButton.setOnClickListener(ClearPreClickListener(this, 1))
        UMPostUtils.onEvent(applicationContext, "advanced_perm_show")
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }
}
