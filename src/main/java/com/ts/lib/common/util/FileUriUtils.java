/*
 * An empty, final utility class that holds no members at all.
 */
package com.ts.lib.common.util;

public final class FileUriUtils {
}
