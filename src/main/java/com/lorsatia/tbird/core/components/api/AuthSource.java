package com.lorsatia.tbird.core.components.api;

public interface AuthSource {
    String getToken();
}
