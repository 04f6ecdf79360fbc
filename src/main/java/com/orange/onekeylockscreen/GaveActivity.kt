/*
 * Returns a yes/no answer to its caller, both times under RESULT_FIRST_USER. Tapping the button
 * finishes with isGave true, and the back key finishes with isGave false. Separately, onStop
 * records has_tipped true in the GlobalConfig preferences.
 */
package com.orange.onekeylockscreen

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.zenvivel.umlibrary.UMPostUtils

class GaveActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var gaveButton: Button

    override fun onClick(v: View) {
        // Identity comparison, so only the button registered in onCreate produces the result.
        if (v === gaveButton) {
            val data = Intent()
            data.putExtra("isGave", true)
            setResult(RESULT_FIRST_USER, data)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gave)
        gaveButton = findViewById(R.id.btnGave)
        gaveButton.setOnClickListener(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val data = Intent()
            data.putExtra("isGave", false)
            setResult(RESULT_FIRST_USER, data)
            finish()
            return false
        }
        // Any other key returns true without calling super, so it is reported as handled here.
        return true
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    /**
     * onStop also runs when another screen covers this one, so has_tipped can be set before any
     * answer is given.
     */
    override fun onStop() {
        super.onStop()
        getSharedPreferences("GlobalConfig", MODE_PRIVATE).edit()
                .putBoolean("has_tipped", true).apply()
    }
}
