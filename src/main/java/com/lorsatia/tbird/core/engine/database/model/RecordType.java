package com.lorsatia.tbird.core.engine.database.model;

/**
 * Usage category, stored by ordinal.
 */
public enum RecordType {
    Data,
    FaceTime
}
