package com.lorsatia.tbird.core.engine.database.model;

import com.lorsatia.tbird.core.database.annotation.Column;
import com.lorsatia.tbird.core.database.annotation.Table;

/**
 * One collection pass: its start time and how long its parts took, in milliseconds.
 */
@Table(name = "runtime")
public final class Runtime {
    @Column(name = "id", autoIncrement = true)
    private int id;
    @Column(name = "status")
    private int status;
    @Column(name = "start_time")
    private long startTime;
    @Column(name = "total_duration")
    private long totalDuration;
    @Column(name = "init_duration")
    private long initDuration;
    @Column(name = "collect_duration")
    private long collectDuration;
    @Column(name = "report_duration")
    private long reportDuration;
    @Column(name = "reports_discarded")
    private int reportsDiscarded;
    @Column(name = "reports_failed")
    private int reportsFailed;
    @Column(name = "reports_sent")
    private int reportsSent;

    public Runtime() {
    }

    public Runtime(long startTime, long totalDuration, long initDuration, long collectDuration) {
        this.startTime = startTime;
        this.totalDuration = totalDuration;
        this.initDuration = initDuration;
        this.collectDuration = collectDuration;
    }
}
