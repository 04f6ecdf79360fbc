package com.lorsatia.tbird.core.engine.database.model;

import com.lorsatia.tbird.core.database.annotation.Column;
import com.lorsatia.tbird.core.database.annotation.Table;

/**
 * A reporting_server row.
 */
@Table(name = "reporting_server")
public final class ReportEntity {
    /**
     * Servers at this status or above are not picked as the active one.
     */
    public static final int STATUS_DISABLED = 2;

    @Column(name = "id", autoIncrement = true)
    private int id;
    @Column(name = "domain")
    private String domain;
    @Column(name = "status")
    private int status;

    public int getId() {
        return id;
    }

    public String getDomain() {
        return domain;
    }
}
