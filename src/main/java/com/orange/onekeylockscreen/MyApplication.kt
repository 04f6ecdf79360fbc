/*
 * Application class that pins text scale to 1 and prepares the SDKs at process start.
 * UMPostUtils.preInit and the SwitchModel setup always run, while UMPostUtils.init and
 * TweetyBird.init run only when first_in is non-zero, that is after privacy consent. On the
 * consenting launch, MainActivity makes those two calls itself.
 */
package com.orange.onekeylockscreen

import android.app.Application
import android.content.pm.PackageManager
import android.content.res.Resources
import com.lorsatia.tbird.sdk.TweetyBird
import com.dalnolin.pseudo.device.ChannelUtils
import com.dalnolin.pseudo.switchmodel.SwitchModel
import com.zenvivel.umlibrary.UMPostUtils

class MyApplication : Application() {

    /**
     * Forces fontScale to 1 on every call, so the system font-size setting does not resize this
     * app's text; updateConfiguration runs only when the scale differs.
     */
    override fun getResources(): Resources {
        val resource = super.getResources()
        val configuration = resource?.configuration
        if (configuration?.fontScale != 1f) {
            configuration?.fontScale = 1f
            resource?.updateConfiguration(configuration, resource.displayMetrics)
        }
        return resource!!
    }

    override fun onCreate() {
        super.onCreate()
        val flavor = ChannelUtils.getUmengChannel(this)
        UMPostUtils.preInit(this, "YOUR_UMENG_APP_KEY", flavor)

        //初始化配置
        if (SwitchModel.getInstance() == null) {
            synchronized(SwitchModel::class.java) {
                if (SwitchModel.getInstance() == null) {
                    SwitchModel.setInstance(SwitchModel())
                }
            }
        }
        // Falls back to 0 if the package lookup fails, so SwitchModel.init still runs.
        val versionCode = try {
            packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0
        }
        SwitchModel.getInstance().init(this, packageName, versionCode, ChannelUtils.getUmengChannel(this))

        if (applicationContext.getSharedPreferences("GlobalConfig", MODE_PRIVATE).getInt("first_in", 0) != 0) {
            UMPostUtils.init(this)
            TweetyBird.init(this)
        }
    }
}
