package com.soltevo.common.util;

/**
 * Stand-in for the maker's common library, which is not served: string helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * @param value String: text to test.
     * @return true for null or "".
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
