package com.dalnolin.pseudo.runnable;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.DispatchQueue;
import androidx.window.embedding.ExtensionEmbeddingBackend;
import androidx.window.layout.SidecarWindowBackend;
import androidx.window.layout.WindowLayoutInfo;

import java.util.List;

// kind selects which callback is run with target and argument
public final class RunnableDispatch implements Runnable {
    public final int kind;
    public final Object argument;
    public final Object target;

    /**
     * Each kind expects its own target and argument classes. If they are wrong, run throws
     * ClassCastException instead of failing here.
     */
    public RunnableDispatch(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ResourcesCompat.FontCallback.b((ResourcesCompat.FontCallback) this.target, (Typeface) this.argument);
                return;
            case 1:
                DispatchQueue.a((DispatchQueue) this.target, (Runnable) this.argument);
                return;
            case 2:
                ExtensionEmbeddingBackend.SplitListenerWrapper.a((ExtensionEmbeddingBackend.SplitListenerWrapper) this.target, (List) this.argument);
                return;
        }
        // Reached for kind 3 and for every unmatched kind, negatives included, so an unknown kind
        // is treated as this case.
        SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a((SidecarWindowBackend.WindowLayoutChangeCallbackWrapper) this.target, (WindowLayoutInfo) this.argument);
    }
}
