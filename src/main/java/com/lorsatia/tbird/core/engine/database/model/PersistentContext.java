package com.lorsatia.tbird.core.engine.database.model;

import com.lorsatia.tbird.core.database.annotation.Column;
import com.lorsatia.tbird.core.database.annotation.Table;

/**
 * One key and its value in persistent_context.
 */
@Table(name = "persistent_context")
public final class PersistentContext {
    @Column(name = "key")
    private String key;
    @Column(name = "value")
    private String value;

    public PersistentContext() {
    }

    public PersistentContext(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
