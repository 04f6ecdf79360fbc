package com.lorsatia.tbird.sdk.consent;

/**
 * Host and port of the consent API, from the system properties tbird.consent.host and
 * tbird.consent.port, else this machine. Tests may assign the fields.
 */
public final class Endpoint {
    public static String host = System.getProperty("tbird.consent.host", "localhost");
    public static int port = Integer.getInteger("tbird.consent.port", 8443);
}
