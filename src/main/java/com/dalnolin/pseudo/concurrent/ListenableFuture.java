/*
 * Extends Future with a hook that runs a listener on a caller-chosen executor.
 */
package com.dalnolin.pseudo.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListenableFuture<V> extends Future<V> {
    void addListener(Runnable listener, Executor executor);
}
