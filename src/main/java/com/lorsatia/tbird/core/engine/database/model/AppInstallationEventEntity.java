package com.lorsatia.tbird.core.engine.database.model;

import com.lorsatia.tbird.core.database.annotation.Column;
import com.lorsatia.tbird.core.database.annotation.Table;

import java.util.Date;

/**
 * A usage_stat row. app_id, start_time and end_time are written and read by the store itself.
 */
@Table(name = "usage_stat")
public final class AppInstallationEventEntity {
    @Column(name = "id", autoIncrement = true)
    private int id;
    @Column(name = "app_id", isReference = true)
    private AppInfo app;
    @Column(name = "start_time", type = 4)
    private Date startTime;
    @Column(name = "end_time", type = 4)
    private Date endTime;

    public AppInfo getApp() {
        return app;
    }

    public void setApp(AppInfo app) {
        this.app = app;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
