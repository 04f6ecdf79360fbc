package com.lorsatia.tbird.core.engine.database.model;

import com.lorsatia.tbird.core.database.annotation.Column;
import com.lorsatia.tbird.core.database.annotation.Table;

import java.util.Date;

/**
 * A usage row. app_id, timestamp and usage_category are written and read by the store itself.
 */
@Table(name = "usage")
public final class ReportingServerEntity {
    @Column(name = "id", autoIncrement = true)
    private int id;
    @Column(name = "app_id", isReference = true)
    private AppInfo app;
    @Column(name = "timestamp", type = 4)
    private Date timestamp;
    @Column(name = "usage_category", type = 3)
    private RecordType usageCategory;
    @Column(name = "time_zone_offset")
    private int timeZoneOffset;
    @Column(name = "flags")
    private long flags;
    @Column(name = "backfill_period")
    private int backfillPeriod;
    @Column(name = "ingress_usage")
    private long ingressUsage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public AppInfo getApp() {
        return app;
    }

    public void setApp(AppInfo app) {
        this.app = app;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public RecordType getUsageCategory() {
        return usageCategory;
    }

    public void setUsageCategory(RecordType usageCategory) {
        this.usageCategory = usageCategory;
    }

    public void setTimeZoneOffset(int timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    public int getBackfillPeriod() {
        return backfillPeriod;
    }

    public void setBackfillPeriod(int backfillPeriod) {
        this.backfillPeriod = backfillPeriod;
    }
}
