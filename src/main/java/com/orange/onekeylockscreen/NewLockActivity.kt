/*
 * Lock-screen activity built on PseudoActivityEx that MainActivity opens on Huawei Android 8.0 to
 * 9 and older OPPO systems. It asks for overlay permission before the base onCreate and reports
 * pause and resume to UMPostUtils.
 */
package com.orange.onekeylockscreen

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import com.dalnolin.pseudo.PseudoActivityEx
import com.zenvivel.umlibrary.UMPostUtils

class NewLockActivity : PseudoActivityEx() {
    @TargetApi(Build.VERSION_CODES.N)
    override fun onCreate(savedInstanceState: Bundle?) {
        //申请悬浮窗权限
        super.requestOverlayPermission()
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this@NewLockActivity)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this@NewLockActivity)
    }
}
