package com.lorsatia.tbird.core.engine.database.model;

import com.lorsatia.tbird.core.database.annotation.Column;
import com.lorsatia.tbird.core.database.annotation.Table;

/**
 * A report row.
 */
@Table(name = "report")
public final class CheckInRecord {
    @Column(name = "id", autoIncrement = true)
    private int id;
    @Column(name = "filename")
    private String filename;
    @Column(name = "type")
    private int type;
    @Column(name = "start_time")
    private long startTime;
    @Column(name = "end_time")
    private long endTime;
    @Column(name = "upload_failure_count")
    private int uploadFailureCount;
    @Column(name = "status")
    private int status;

    public int getId() {
        return id;
    }
}
