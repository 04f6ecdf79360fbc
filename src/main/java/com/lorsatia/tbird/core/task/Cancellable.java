package com.lorsatia.tbird.core.task;

public interface Cancellable {
    boolean isCancelled();
}
