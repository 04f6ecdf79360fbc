package com.orange.onekeylockscreen

import android.app.admin.DeviceAdminReceiver

/**
 * The device-admin component MainActivity asks for; lockNow() needs it active.
 */
class Manage : DeviceAdminReceiver()
