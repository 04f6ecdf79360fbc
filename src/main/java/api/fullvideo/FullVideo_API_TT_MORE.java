package api.fullvideo;

import android.app.Activity;

/**
 * Implementations are found by class name at runtime, so this type can be used whether or not the
 * implementing library is on the classpath.
 */
public abstract class FullVideo_API_TT_MORE {

    public static String clazz = "com.ido.morelibrary.TT_More_FullVideo";

    public interface TTFullVideoListener {
        void onClose();

        void onVideoComplete();

        void onError(int code, String msg);

        void onShow();
        void onSkippedVideo();
        void onVideoBarClick();
    }

    /**
     * Each call creates a new instance by reflection. Returns null if the class named by clazz is
     * absent or cannot be instantiated.
     */
    public static synchronized FullVideo_API_TT_MORE getInstance() {

        Object instance = null;
        try {
            instance = Class.forName(clazz).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (instance != null) {
            return (FullVideo_API_TT_MORE)instance;
        }else {
            return null;
        }
    }

    public abstract void LoadTTFullVideo(Activity ctx, String codeId , int dir , TTFullVideoListener ttFullVideoListener);
}
