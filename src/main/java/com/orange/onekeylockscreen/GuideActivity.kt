package com.orange.onekeylockscreen

import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.dalnolin.pseudo.ui.ActivityTask
import com.zenvivel.umlibrary.UMPostUtils

class GuideActivity : AppCompatActivity() {
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending task so it never runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
        // The task is posted again on resume, so it never runs in the background or twice.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
        // Posted on every resume; onPause drops it, so only one task waits at a time.
        handler.postDelayed(ActivityTask(this, 2), 2000L)
    }
}
