/*
 * Accessibility service that locks the screen on request from the app. In onCreate it attaches
 * itself to LockController and registers a receiver for the LOCK_SERVICE_ACTION broadcast, which
 * then calls LockController.lock() for each broadcast. MainActivity sends that broadcast, scoped
 * to its own package, on Huawei with Android 9 and later once accessibility is on.
 */
package com.orange.onekeylockscreen

import android.accessibilityservice.AccessibilityService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.accessibility.AccessibilityEvent
import androidx.core.content.ContextCompat
import com.dalnolin.pseudo.core.LockController

class MyAccessibilityService : AccessibilityService() {
    companion object {
        //服务状态标记，固定为 0
        val serviceFlag: Int = 0
    }
    private val lockReceiver: LockReceiver = LockReceiver()
    private val lockFilter: IntentFilter = IntentFilter("LOCK_SERVICE_ACTION")
    override fun onCreate() {
        super.onCreate()
        // Registered as not exported, so only broadcasts from this app reach it; onDestroy
        // unregisters this same instance.
        ContextCompat.registerReceiver(this, lockReceiver, lockFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        LockController.getInstance().attach(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(lockReceiver)
    }

    private inner class LockReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            LockController.getInstance().lock()

        }

    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
    }
    override fun onInterrupt() {
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        return START_STICKY
    }
}
