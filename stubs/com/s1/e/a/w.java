/*
 * Stand-in for the s1 SDK's JSON value (the vendor's jar is not served): b() gives it as a string.
 */
package com.s1.e.a;

public class w {
    private final String value;

    public w(String value) {
        this.value = value;
    }

    public String b() {
        return value;
    }
}
