/*
 * Process-wide singleton that runs request timeouts and aborts on a lazily started HandlerThread.
 * scheduleTimeout posts a delayed task that calls HttpRequest.cancel and records it in
 * pendingTimeouts; cancelTimeout removes it. Whenever the map is empty after such a change the
 * thread is quit, and the next call starts a new one. Every method and task locks the scheduler
 * instance, so changes to the map and the thread never interleave.
 */
package com.lorsatia.tbird.core.components.api;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

public final class TimeoutScheduler {
    private static TimeoutScheduler instance;
    private HandlerThread handlerThread = null;
    private Handler handler = null;
    /**
     * Keyed by request identity, since HttpRequest overrides neither equals nor hashCode; a second
     * put for the same request replaces its entry.
     */
    Map<HttpRequest, Runnable> pendingTimeouts = new HashMap<>();

    private TimeoutScheduler() {
    }

    public static synchronized TimeoutScheduler getInstance() {
        if (instance == null) {
            instance = new TimeoutScheduler();
        }
        return instance;
    }

    private synchronized void startThread() {
        if (handlerThread == null || !handlerThread.isAlive()) {
            handlerThread = new HandlerThread("HttpTimeoutHandlerThread");
            handlerThread.start();

            handler = new Handler(handlerThread.getLooper());
        }
    }

    private synchronized void stopThread() {
        if (handlerThread != null) {
            // quit discards messages still queued on the looper, which is why stopIfIdle calls
            // this only when no timeout is pending.
            handlerThread.quit();
            handlerThread = null;
            handler = null;
        }
    }

    /**
     * Posts the cancel at once instead of delayed and adds nothing to pendingTimeouts.
     */
    public final synchronized void postAbort(final HttpRequest request) {
        startThread();

        handler.post(new Runnable() {
            @Override
            public final void run() {
                synchronized (TimeoutScheduler.this) {
                    request.cancel();

                    pendingTimeouts.remove(request);

                    stopIfIdle();
                }
            }
        });
    }

    final synchronized void scheduleTimeout(final HttpRequest request, long timeout) {
        startThread();

        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                synchronized (TimeoutScheduler.this) {
                    request.cancel();

                    pendingTimeouts.remove(request);

                    stopIfIdle();
                }
            }
        };

        pendingTimeouts.put(request, runnable);

        handler.postDelayed(runnable, timeout);
    }

    final synchronized void stopIfIdle() {
        if (handlerThread != null) {
            if (pendingTimeouts.isEmpty()) {
                stopThread();
            }
        }
    }

    final synchronized void cancelTimeout(HttpRequest httpRequest) {
        Runnable runnable = pendingTimeouts.get(httpRequest);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            pendingTimeouts.remove(httpRequest);
        }
        stopIfIdle();
    }
}
