/*
 * Reports whether this app requested and was granted a set of Android permissions, both per
 * permission and as one bitmask. permissionState returns 0 when a permission is absent from the
 * requested list, 1 when granted and 2 when requested but denied. Usage-stats access takes its own
 * path through the app-ops mode. permissionMask folds seven permissions into two bits each via
 * permissionBits. The requested list is read from PackageInfo once and cached.
 */
package com.lorsatia.tbird.core.support;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class PermissionChecker {
    private static final int AUTHORIZED = 1;
    private static final String PERM_ACCESS_NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE";
    private static final String PERM_ACCESS_WIFI_STATE = "android.permission.ACCESS_WIFI_STATE";
    private static final String PERM_PACKAGE_USAGE_STATS = "android.permission.PACKAGE_USAGE_STATS";
    private static final String PERM_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    private static final String PERM_RECEIVE_BOOT_COMPLETED = "android.permission.RECEIVE_BOOT_COMPLETED";
    private static final String PERM_WAKE_LOCK = "android.permission.WAKE_LOCK";
    private static final String PERM_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * May be null; getUsageStatsOpMode then reports the default mode.
     */
    private AppOpsManager appOpsManager;
    /**
     * Filled on first lookup and reused for the life of the instance.
     */
    private List<String> cachedPermissions;
    private PackageInfo packageInfo;
    private String packageName;

    public PermissionChecker(PackageInfo packageInfo, String packageName, @Nullable AppOpsManager appOpsManager) {
        this.packageInfo = packageInfo;
        this.appOpsManager = appOpsManager;
        this.packageName = packageName;
    }

    /**
     * A check result of 0 (PERMISSION_GRANTED) maps to 1 and anything else to 2; an exception
     * yields 0, the same as not requested.
     */
    public final int permissionState(Context context, String permission) {
        if (PERM_PACKAGE_USAGE_STATS.equals(permission)) return usageStatsState(context);
        int state = 0;
        if (!requestedPermissions().contains(permission)) return state;
        try {
            return context.checkCallingOrSelfPermission(permission) == 0 ? 1 : 2;
        } catch (Exception e) {
            return state;
        }
    }

    /**
     * Each permission gets a pair of bits, the lower for requested and the higher for granted.
     * WAKE_LOCK requested and granted adds 16 | 32 = 48, requested but denied adds 16, and not
     * requested adds nothing, so only bits 0..13 are used.
     */
    public final long permissionMask(Context context) {
        long mask;
        mask = permissionBits(context, PERM_ACCESS_WIFI_STATE, 1L, 2L) | 0;
        mask |= permissionBits(context, PERM_PACKAGE_USAGE_STATS, 4L, 8L);
        mask |= permissionBits(context, PERM_WAKE_LOCK, 16L, 32L);
        mask |= permissionBits(context, PERM_WRITE_EXTERNAL_STORAGE, 64L, 128L);
        mask |= permissionBits(context, PERM_RECEIVE_BOOT_COMPLETED, 256L, 512L);
        mask |= permissionBits(context, PERM_READ_PHONE_STATE, 1024L, 2048L);
        return mask | permissionBits(context, PERM_ACCESS_NETWORK_STATE, 4096L, 8192L);
    }

    public final boolean hasUsageStatsAccess(Context context) {
        return usageStatsState(context) == AUTHORIZED;
    }

    /**
     * A null requestedPermissions array becomes an empty list, so contains returns false instead
     * of failing.
     */
    private List<String> requestedPermissions() {
        if (this.cachedPermissions == null) {
            String[] permissions = this.packageInfo.requestedPermissions;
            this.cachedPermissions = permissions != null ? Arrays.asList(permissions) : Collections.<String>emptyList();
        }
        return this.cachedPermissions;
    }

    // Sets testPresentMask when the permission is requested, plus authorizedMask when it is granted
    private long permissionBits(Context context, String permission, long testPresentMask, long authorizedMask) {
        long bits = 0;
        int state = permissionState(context, permission);
        if (state != 0) {
            bits = 0 | testPresentMask;
            if (state == AUTHORIZED) {
                bits |= authorizedMask;
            }
        }
        return bits;
    }

    @VisibleForTesting
    private int usageStatsState(Context context) {
        if (!requestedPermissions().contains(PERM_PACKAGE_USAGE_STATS)) return 0;
        if (effectiveUsageStatsMode(context) == 0) return AUTHORIZED;
        return 0 + 2;
    }

    /**
     * Mode 3 is the default mode, where access follows the permission itself. On API 23+ a granted
     * PACKAGE_USAGE_STATS counts as mode 0; otherwise the raw mode passes through and
     * usageStatsState reports it as denied.
     */
    private int effectiveUsageStatsMode(Context context) {
        int mode = getUsageStatsOpMode();
        if (mode != 3 || Build.VERSION.SDK_INT < 23 || context.checkCallingOrSelfPermission(PERM_PACKAGE_USAGE_STATS) != 0) {
            return mode;
        }
        return 0;
    }

    /**
     * Checks the op for this process's uid and the stored package name. Either exception path
     * returns 0, which usageStatsState then reports as authorized.
     */
    private int getUsageStatsOpMode() {
        try {
            // Without an app-ops manager the mode is the default, which falls back to the permission.
            if (this.appOpsManager == null) return 3;
            return this.appOpsManager.checkOpNoThrow("android:get_usage_stats", Process.myUid(), this.packageName);
        } catch (IllegalArgumentException e) {
            e.getMessage();
            return 0;
        } catch (Exception e2) {
            e2.getMessage();
            return 0;
        }
    }
}
