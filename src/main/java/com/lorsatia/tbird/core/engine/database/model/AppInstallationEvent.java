package com.lorsatia.tbird.core.engine.database.model;

import com.lorsatia.tbird.core.database.annotation.Column;
import com.lorsatia.tbird.core.database.annotation.Table;

import java.util.Date;

/**
 * app_id, event_type and timestamp are written and read by the store itself.
 */
@Table(name = "app_installation_event")
public final class AppInstallationEvent {
    @Column(name = "id", autoIncrement = true)
    private int id;
    @Column(name = "app_id", isReference = true, nullable = false)
    private AppInfo app;
    @Column(name = "timestamp", type = 4, nullable = false)
    private Date timestamp;
    @Column(name = "event_type", type = 3, nullable = false)
    private int eventType;
    private String formattedTimestamp;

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

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setFormattedTimestamp(String formattedTimestamp) {
        this.formattedTimestamp = formattedTimestamp;
    }
}
