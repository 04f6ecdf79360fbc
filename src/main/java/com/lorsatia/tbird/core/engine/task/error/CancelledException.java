package com.lorsatia.tbird.core.engine.task.error;

public final class CancelledException extends Exception {
    public CancelledException(String message) {
        super(message);
    }
}
