package com.callalin.core.requestpostman.constants;

/**
 * Tags the request a result answers.
 */
public enum NXToyRequestTag {
    Login(1);

    private final int value;

    NXToyRequestTag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
