package com.lorsatia.tbird.core.engine.database.model;

import com.lorsatia.tbird.core.database.annotation.Column;
import com.lorsatia.tbird.core.database.annotation.Table;

import java.util.Date;

/**
 * A reporter_check_in row. timestamp is written and read by the store itself.
 */
@Table(name = "reporter_check_in")
public final class CheckInEvent {
    @Column(name = "id", autoIncrement = true)
    private int id;
    @Column(name = "timestamp", type = 4)
    private Date timestamp;
    @Column(name = "reason")
    private String reason;
    @Column(name = "status")
    private String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getReason() {
        return reason;
    }

    public String getStatus() {
        return status;
    }
}
