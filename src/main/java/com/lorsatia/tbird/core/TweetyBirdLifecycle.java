package com.lorsatia.tbird.core;

import com.lorsatia.tbird.core.config.EngineConfig;
import com.lorsatia.tbird.core.runtime.CoreController;
import com.lorsatia.tbird.core.runtime.CoreHost;
import com.lorsatia.tbird.sdk.job.TweetyBirdCollectionJobService;

public final class TweetyBirdLifecycle implements ServiceLifecycle {
    private CoreHost collector;
    private EngineConfig config;

    public TweetyBirdLifecycle(EngineConfig config) {
        this.config = config;
    }

    @Override
    public final void stop() {
        collector.pauseCollection();
        collector = null;
    }

    @Override
    public final void start(TweetyBirdCollectionJobService service) {
        // Each start replaces any earlier collector without pausing it.
        CoreController collector = new CoreController();
        this.collector = collector;
        collector.initialize(service, config);
    }
}
