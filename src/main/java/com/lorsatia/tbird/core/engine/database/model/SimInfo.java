package com.lorsatia.tbird.core.engine.database.model;

import com.lorsatia.tbird.core.database.annotation.Column;
import com.lorsatia.tbird.core.database.annotation.Table;

@Table(name = "sim")
public final class SimInfo {
    @Column(name = "id", autoIncrement = true)
    private int id;
    @Column(name = "mcc")
    private String mcc;
    @Column(name = "mnc")
    private String mnc;

    public void setId(int id) {
        this.id = id;
    }
}
