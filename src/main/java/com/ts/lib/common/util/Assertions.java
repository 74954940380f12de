package com.ts.lib.common.util;

public final class Assertions {

    /**
     * Returns reference, or throws NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        // Returning the argument lets the check sit inline in an assignment or call.
        return reference;
    }
}
