package com.lorsatia.tbird.core.runtime;

/**
 * Runs collection for a job; pauseCollection stops a pass under way.
 */
public interface CoreHost {
    void pauseCollection();
}
