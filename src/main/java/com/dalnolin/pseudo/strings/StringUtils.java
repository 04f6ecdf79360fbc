package com.dalnolin.pseudo.strings;

public final class StringUtils {
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }
}
