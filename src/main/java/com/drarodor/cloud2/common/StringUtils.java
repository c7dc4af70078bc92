/*
 * True only for strings that are non-null and have at least one character.
 */
package com.drarodor.cloud2.common;

public class StringUtils {
    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
}
