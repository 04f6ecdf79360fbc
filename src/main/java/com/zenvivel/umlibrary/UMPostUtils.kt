package com.zenvivel.umlibrary

import android.app.Activity
import android.app.Application
import android.content.Context
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

/**
 * The app's one way into Umeng analytics. preInit runs at every start; init only after consent,
 * with the key and channel preInit was given.
 */
object UMPostUtils {
    private var appKey: String? = null
    private var channel: String? = null

    fun preInit(application: Application, appKey: String, channel: String?) {
        this.appKey = appKey
        this.channel = channel
        UMConfigure.preInit(application, appKey, channel)
    }

    fun init(application: Application) {
        UMConfigure.init(application, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, null)
    }

    fun submitPolicyGrant(context: Context, granted: Boolean) {
        UMConfigure.submitPolicyGrantResult(context, granted)
    }

    fun onEvent(context: Context, eventId: String) {
        MobclickAgent.onEvent(context, eventId)
    }

    fun onActivityResume(activity: Activity) {
        MobclickAgent.onResume(activity)
    }

    fun onActivityPause(activity: Activity) {
        MobclickAgent.onPause(activity)
    }

    fun onKillProcess(context: Context) {
        MobclickAgent.onKillProcess(context)
    }

    @JvmStatic
    fun dispatchOaid(callback: OnGetOaidCallback?, oaid: String?) {
        callback?.onGetOaid(oaid)
    }

    @JvmStatic
    fun forwardOaid(callback: OnGetOaidCallback?, oaid: String?) {
        callback?.onGetOaid(oaid)
    }

    interface OnGetOaidCallback {
        fun onGetOaid(oaid: String?)
    }
}
