package com.ts.lib.common;

/**
 * 编译构建配置文件
 *
 */
public final class BuildConfig {
    /**
     * Whether the library was compiled in debug mode.
     */
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String LIBRARY_PACKAGE_NAME = "com.ts.lib.common";
}
