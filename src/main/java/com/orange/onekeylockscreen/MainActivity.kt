/*
 * Entry activity that locks the screen in one tap, choosing a route from the device and stored
 * state. On first launch (first_in is 0 in the GlobalConfig preferences) it shows a privacy dialog
 * and then a second dialog, and either answer there later posts ActivityTask; later launches call
 * init() directly. init() may first open ClearPreActivity, and both that result and the direct
 * path end in routeToLockFlow(), which picks NewLockActivity, the accessibility-service broadcast,
 * an immediate lockNow() or the device-admin request chain through GaveActivity. Activity results
 * come back through onActivityResult keyed by the request-code fields, and finishOnResume makes
 * the activity close itself once it is shown again after a route has run.
 */
package com.orange.onekeylockscreen

import android.annotation.TargetApi
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.lorsatia.tbird.sdk.TweetyBird
import com.dalnolin.pseudo.core.AccessibilityUtils
import com.dalnolin.pseudo.ui.ActivityTask
import com.dalnolin.pseudo.ui.TweetyBirdReadyCallback
import com.dalnolin.pseudo.device.DeviceBrand
import com.dalnolin.pseudo.switchmodel.SwitchModel
import com.zenvivel.umlibrary.UMPostUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Locale

class MainActivity : AppCompatActivity() {
    private lateinit var devicePolicyManager: DevicePolicyManager

    private lateinit var adminComponent: ComponentName

    /**
     * Set by routeToLockFlow once a lock route has started; onResume then finishes the activity,
     * so it closes when the user comes back from the launched screen or the lock.
     */
    private var finishOnResume = false

    companion object {
        // ActivityTask calls this from Java to run the private init().
        @JvmStatic
        fun runInit(activity: MainActivity) {
            activity.init()
        }
    }

    private fun initAdminComponent(): ComponentName {
        // Building the admin component here also sets adminComponent, the field that the
        // device-admin checks below read.
        adminComponent = ComponentName(this@MainActivity, Manage::class.java)
        return adminComponent
    }

    /**
     * These request codes are matched by value in onActivityResult, so each must stay distinct.
     */
    private val adminRequestCode = 11

    private val gaveRequestCode = 22

    private val huaweiRequestCode = 33

    private val settingsRequestCode = 44

    private val permissionRequestCode = 55

    private val sdkVersion = Build.VERSION.SDK_INT

    /**
     * Compared case-insensitively everywhere with equals(..., true), so "Huawei", "HuaWei" and
     * "HUAWEI" all match.
     */
    private val manufacturer = Build.MANUFACTURER


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any device-admin check, because adminComponent is lateinit and reading
        // it earlier throws.
        initAdminComponent()
        //获取设备策略服务
        devicePolicyManager = getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        val sharedPreferences = applicationContext.getSharedPreferences("GlobalConfig", Context.MODE_PRIVATE)
        // 0, also the default when the key is absent, means privacy consent has not been given;
        // onConfirm below writes 1, so the dialog keeps appearing until it is accepted.
        val first_in = sharedPreferences.getInt("first_in", 0)
        if (first_in == 0) {
            val dialogCallback = object : DialogHelper.DialogCallback {
                override fun onCancel() {
                    // Declining the privacy dialog reports and then ends the whole process, not
                    // just this activity.
                    UMPostUtils.onKillProcess(applicationContext)
                    System.exit(0)
                }

                override fun onConfirm() {

                    UMPostUtils.submitPolicyGrant(application, true)
                    // Storing 1 makes MyApplication.onCreate call UMPostUtils.init and
                    // TweetyBird.init on later launches; on this consenting launch they are called
                    // right below instead.
                    applicationContext.getSharedPreferences("GlobalConfig", Context.MODE_PRIVATE).edit().putInt("first_in", 1).apply()
                    UMPostUtils.init(application as MyApplication)
                    TweetyBird.init(application as MyApplication)
                    // has_created_shortcut gates a one-time event: on Huawei with Android 8.0 or
                    // later it is logged once, and the flag is then set on every device so the
                    // block is skipped afterwards.
                    val isCreateShortcut = sharedPreferences.getBoolean("has_created_shortcut", false)

                    if (!isCreateShortcut) {
                        if (sdkVersion >= Build.VERSION_CODES.O && manufacturer.equals("HUAWEI", true)) {
                            UMPostUtils.onEvent(applicationContext, "huawei80_first_open")
                        }

                        //记录下来，下次不再进入此处
                        applicationContext.getSharedPreferences("GlobalConfig", Context.MODE_PRIVATE).edit().putBoolean("has_created_shortcut", true).apply()
                    }

                    // Both answers post ActivityTask after 500 ms, each with a different integer
                    // argument; only rejection also stores share_open as false.
                    DialogHelper.showConfirmDialog(this@MainActivity, object : DialogHelper.DialogCallback {
                        override fun onCancel() {
                            UMPostUtils.onEvent(applicationContext, "oneclick_da_reject")
                            applicationContext.getSharedPreferences("GlobalConfig", Context.MODE_PRIVATE).edit().putBoolean("share_open", false).apply()

                            Handler().postDelayed(ActivityTask(this@MainActivity, 1), 500)
                        }

                        override fun onConfirm() {
                            UMPostUtils.onEvent(applicationContext, "oneclick_da_agree")

                            Handler().postDelayed(ActivityTask(this@MainActivity, 0), 500)
                        }
                    })
                }
            }
            DialogHelper.showPrivacyDialog(this, dialogCallback)
        } else {
            // Consent already given, so go straight to the permission and lock flow.
            init()
        }
    }



    override fun onResume() {
        super.onResume()
        UMPostUtils.onEvent(applicationContext, "click")
        UMPostUtils.onActivityResume(this@MainActivity)
        //友盟埋点：华为8.0及以上锁屏点击统计
        if (sdkVersion >= Build.VERSION_CODES.O && manufacturer.equals("HUAWEI", true)) {
            UMPostUtils.onEvent(applicationContext, "huawei80click")
        }
        // Every resume reports events; once an earlier route has set finishOnResume, the activity
        // closes here instead of staying visible.
        if (finishOnResume) {
            finish()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Result of the system add-device-admin screen: the toast shows only when admin is now
            // active, but the activity finishes either way.
            adminRequestCode -> {
                //判断是否成功启用设备管理器
                if (devicePolicyManager.isAdminActive(adminComponent)) {
                    Toast.makeText(this, getString(R.string.successful_manage), Toast.LENGTH_SHORT).show()
                }
                finish()
            }
            // GaveActivity returns isGave in its result Intent: true stores has_jurisdiction and
            // opens the add-device-admin screen with tip_text as the explanation, false stores the
            // denial and closes. A null data Intent matches neither case, so the activity stays
            // open.
            gaveRequestCode ->
                if (data != null) {
                    val isGave = data.getBooleanExtra("isGave", false)
                    if (isGave) {
                        applicationContext.getSharedPreferences("GlobalConfig", Context.MODE_PRIVATE).edit().putBoolean("has_jurisdiction", true).apply()
                        val str = resources.getString(R.string.tip_text)
                        val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent)
                        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, str)
                        startActivityForResult(intent, adminRequestCode)
                    } else {
                        applicationContext.getSharedPreferences("GlobalConfig", Context.MODE_PRIVATE).edit().putBoolean("has_jurisdiction", false).apply()
                        finish()
                    }
                }
            // If admin is already active the activity just closes; otherwise Huawei on Android 7.0
            // or later reruns init(), and other devices go to GaveActivity.
            huaweiRequestCode ->
                if (!devicePolicyManager.isAdminActive(adminComponent)) {
                    if (manufacturer.equals("HuaWei", true) && sdkVersion >= Build.VERSION_CODES.N) {
                        init()
                    } else {
                        val intent = Intent(this, GaveActivity::class.java)
                        startActivityForResult(intent, gaveRequestCode)
                    }
                } else {
                    finish()
                }
            // Same one-time check as init(): on Android 5.0 and later ClearPreActivity opens while
            // Has_ShowedPermissions is not 1; otherwise it continues straight to routeToLockFlow.
            settingsRequestCode ->
                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    val sharedPreferences = applicationContext.getSharedPreferences("GlobalConfig", Context.MODE_PRIVATE)
                    val isShowedPermissions = sharedPreferences.getInt("Has_ShowedPermissions", 0)
                    if (isShowedPermissions != 1) {
                        val intent = Intent(this@MainActivity, ClearPreActivity::class.java)
                        startActivityForResult(intent, permissionRequestCode)
                    } else {
                        routeToLockFlow()
                    }
                } else {
                    routeToLockFlow()
            }
            // Whatever ClearPreActivity returns, the flow continues to routing, because the result
            // code is not checked.
            permissionRequestCode -> {
                routeToLockFlow()
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    private fun init() {
        initTweetyBird()
        //如果系统版本是Android 5.0以上，展示权限列表
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            //权限列表只会弹一次，展示过之后不会再弹出
            val sharedPreferences = applicationContext.getSharedPreferences("GlobalConfig", Context.MODE_PRIVATE)
            val isShowedPermissions = sharedPreferences.getInt("Has_ShowedPermissions", 0)
            if (isShowedPermissions != 1) {
                val intent = Intent(this@MainActivity, ClearPreActivity::class.java)
                startActivityForResult(intent, permissionRequestCode)
                return
            }
        }
        routeToLockFlow()
    }

    private fun initTweetyBird() {
        // Double-checked creation of the SwitchModel singleton, the same pattern
        // MyApplication.onCreate uses, so whichever runs first creates it. The callback is
        // registered only when SwitchModel reports its switch open for the application context.
        if(SwitchModel.getInstance() == null) {
            //同步锁，防止多次初始化
            synchronized(SwitchModel::class.java){
                if (SwitchModel.getInstance() == null){
                    SwitchModel.setInstance(SwitchModel())
                }
            }
        }
        if (SwitchModel.getInstance().isSwitchOpen(applicationContext)) {
            TweetyBird.registerTweetyBirdCallback(TweetyBirdReadyCallback(this))
        }
    }

    /**
     * 判断是直接跳转到NewLockActivity锁屏（华为8.0～9、OPPO旧系统），还是继续后续的流程
     */
    private fun routeToLockFlow() {
        initTweetyBird()
        //华为 Android 8.0～9 不走后面的判断，直接使用NewLockActivity
        val isModuleEnable = !(Build.VERSION.SDK_INT in Build.VERSION_CODES.O..Build.VERSION_CODES.P && Build.MANUFACTURER.equals("huawei", true))
        val useNewLockActivity: Boolean = if (isModuleEnable) {
            if (DeviceBrand.isOppoDevice()) {
                //OPPO 的 V5、V6 以及较早的 V7 系统使用NewLockActivity
                var isBadSdk = 1
                //读取 OPPO 系统版本号
                var reader: BufferedReader? = null
                val oppoRom: String? = try {
                    // Reads the system property through a getprop child process; an IOException
                    // leaves oppoRom null.
                    val inputStream = Runtime.getRuntime().exec("getprop ro.build.version.opporom").inputStream
                    reader = BufferedReader(InputStreamReader(inputStream), 1024)
                    val line: String? = reader.readLine()
                    reader.close()
                    line
                } catch (e: IOException) {
                    null
                } finally {
                    try {
                        reader?.close()
                    } catch (e: IOException) {
                    }
                }
                // Only the part before the first dot is compared, so "V7.1" becomes "V7". A null
                // property gives null and an empty one gives "", and both reach the final else and
                // 0.
                val oppoVersion = oppoRom?.split("[.]".toRegex())?.get(0)
                if (oppoVersion == "V5") {
                    isBadSdk = 1
                } else if (oppoVersion == "V6") {
                    isBadSdk = 1
                } else if (oppoVersion == "V7") {
                    // On V7 with Android 10 or later the result depends on the build date; below
                    // Android 10, V7 always counts as 1.
                    if (sdkVersion >= Build.VERSION_CODES.Q) {
                        val prop: String = try {
                            val inputStream = Runtime.getRuntime().exec("getprop ro.build.date").inputStream
                            val line: String = BufferedReader(InputStreamReader(inputStream)).use { it.readLine() }
                            line
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Log.e("build", "WARNING: Could not exec: $e")
                            ""
                        }
                        Log.e("build", "build.date $prop")
                        isBadSdk = 0
                        // An empty string from a failed read leaves isBadSdk at 0. Otherwise the
                        // date is parsed in getprop's US-locale format, reformatted as yyyyMMdd
                        // and compared as a number, which orders the same way as the dates do, so
                        // builds dated before the cutoff get 1.
                        if (prop != "") {
                            val sdf = SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US)
                            val date = sdf.parse(prop)
                            //设置日期格式
                            val simpleDateFormat = SimpleDateFormat("yyyyMMdd")
                            val oppoBadYMD = simpleDateFormat.format(date)
                            if (oppoBadYMD.toLong() < 20200401L) {
                                isBadSdk = 1
                            }
                        }//end of prop != ""
                    } else {
                        isBadSdk = 1
                    }
                } else {
                    isBadSdk = 0
                }//end of if ...else ...
                isBadSdk == 1
            } else { //end of oppo judge if
                false
            }
        } else {
            true
        }

        if (useNewLockActivity) {
            // The zero transition pair suppresses the open animation; finishOnResume then closes
            // this activity on its next resume, and the method returns before the other routes.
            startActivity(Intent(this, NewLockActivity::class.java))
            //禁掉NewLockActivity的动画
            this.overridePendingTransition(0, 0)
            finishOnResume = true
            return
        }
        when {
            // On Huawei this branch is reached only from SDK 29 up, because SDK 26 to 28 already
            // returned via NewLockActivity. finishOnResume is set in both sub-cases.
            Build.MANUFACTURER.equals("HUAWEI", true) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                //华为 Android 9 及以上：辅助功能已开启就发送锁屏广播，否则引导用户开启
                finishOnResume = true
                if (AccessibilityUtils.isAccessibilitySettingsOn(applicationContext)) {
                    if (MyAccessibilityService.serviceFlag == 0) {
                        // Scoped to this package; MyAccessibilityService's LOCK_SERVICE_ACTION
                        // receiver picks it up and calls LockController.lock().
                        sendBroadcast(Intent("LOCK_SERVICE_ACTION").setPackage(packageName))
                    }
                }
                else {
                    //打开辅助功能设置，并显示引导页
                    val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                    startActivity(intent)
                    startActivity(Intent(applicationContext, GuideActivity::class.java))
                }
            }

            // With device admin active the screen locks at once; otherwise GaveActivity starts,
            // and its result continues in the gaveRequestCode branch.
            devicePolicyManager.isAdminActive(adminComponent) -> {
                devicePolicyManager.lockNow()
                finishOnResume = true
            }
            else -> {
                startActivityForResult(
                    Intent(this, GaveActivity::class.java),
                    gaveRequestCode
                )
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onActivityResume in onResume.
        UMPostUtils.onActivityPause(this@MainActivity)
    }
}
