/*
 * Small device and app lookups: the app's own version name from PackageManager, a country code
 * that falls back to the default locale, and a file copy over NIO channels. The methods report
 * failure through their return value, null or false, instead of throwing.
 */
package com.lorsatia.tbird.core.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

public final class DeviceInfo {

    /**
     * Returns null when the package lookup fails or the package has no versionName; flags 0
     * requests no extra PackageInfo fields.
     */
    @Nullable
    public static String getAppVersionName(Context context) {
        String packageName = context.getPackageName();
        String str = null;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.getMessage();
        }
        if (packageInfo != null) {
            str = packageInfo.versionName;
        }
        return str;
    }

    /**
     * Null or empty input falls back to the default locale's country, which may itself be empty.
     */
    public static String getCountryOrDefault(@Nullable String c) {
        if (c == null || c.isEmpty()) {
            return Locale.getDefault().getCountry();
        }
        return c;
    }

    /**
     * Transfers f1's full size into f2 from position 0; opening the FileOutputStream truncates any
     * existing content of f2. Any exception while opening or transferring returns false, while
     * errors on close are ignored and leave the result unchanged.
     */
    public static boolean copyFile(File f1, File f2) {
        boolean success = true;
        FileChannel fromFileChannel = null;
        FileChannel toFileChannel = null;
        try {
            fromFileChannel = new FileInputStream(f1).getChannel();
            if (!f2.exists()) {
                f2.createNewFile();
            }
            toFileChannel = new FileOutputStream(f2).getChannel();
            toFileChannel.transferFrom(fromFileChannel, 0, fromFileChannel.size());
        } catch (Exception e) {
            success = false;
            e.getMessage();
        } finally {
            try {
                if (fromFileChannel != null) {
                    fromFileChannel.close();
                }
                if (toFileChannel != null) {
                    toFileChannel.close();
                }
            } catch (IOException e) {
            }
        }
        return success;
    }
}
