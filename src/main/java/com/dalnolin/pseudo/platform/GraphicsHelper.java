/*
 * Static wrappers over platform getters for color channels, per-satellite GNSS carrier frequency
 * and adaptive-bitmap icons.
 */
package com.dalnolin.pseudo.platform;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.location.GnssStatus;

public final class GraphicsHelper {
    public static float blueComponent(Color color) {
        // Index 2 is blue in RGB color models.
        return color.getComponent(2);
    }

    /**
     * Check hasCarrierFrequencyHz for the same satelliteIndex first; the value is meaningful only
     * when it returns true.
     */
    public static float carrierFrequencyHz(GnssStatus gnssStatus, int satelliteIndex) {
        return gnssStatus.getCarrierFrequencyHz(satelliteIndex);
    }

    public static Icon createAdaptiveIcon(Bitmap bitmap) {
        return Icon.createWithAdaptiveBitmap(bitmap);
    }

    public static boolean hasCarrierFrequencyHz(GnssStatus gnssStatus, int satelliteIndex) {
        return gnssStatus.hasCarrierFrequencyHz(satelliteIndex);
    }

    public static float greenComponent(Color color) {
        return color.getComponent(1);
    }
}
