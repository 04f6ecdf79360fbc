package com.dalnolin.pseudo.core;

import android.accessibilityservice.AccessibilityService;

/**
 * Locks the screen through the accessibility service that attached itself last.
 */
public final class LockController {
    private static final LockController INSTANCE = new LockController();

    private AccessibilityService service;

    public static LockController getInstance() {
        return INSTANCE;
    }

    public void attach(AccessibilityService service) {
        this.service = service;
    }

    /**
     * Does nothing while no service is attached.
     */
    public void lock() {
        if (service != null) {
            service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
        }
    }
}
