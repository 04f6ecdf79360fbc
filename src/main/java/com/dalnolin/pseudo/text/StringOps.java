package com.dalnolin.pseudo.text;

public final class StringOps {
    public static String concat(String a, String b) {
        return a + b;
    }
}
