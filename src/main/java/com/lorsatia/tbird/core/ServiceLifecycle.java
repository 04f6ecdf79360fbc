package com.lorsatia.tbird.core;

import com.lorsatia.tbird.sdk.job.TweetyBirdCollectionJobService;

/**
 * start is given the job service that hosts collection; stop ends it.
 */
public interface ServiceLifecycle {
    void start(TweetyBirdCollectionJobService service);
    void stop();
}
