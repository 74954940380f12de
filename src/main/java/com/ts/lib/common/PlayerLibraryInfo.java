package com.ts.lib.common;

import android.os.Build;

import java.util.HashSet;

/**
 * 定义了播放器库信息，如默认库的标签、库的内部版本。
 *
 */
public final class PlayerLibraryInfo {
    /**
     * The log tag for the library.
     */
    public static final String TAG = "TsPlayer";

    /**
     * The version of the library expressed as a string, for example "1.2.3".
     */
    public static final String VERSION = "0.1.0";

    /**
     * The version of the library expressed as {@code "PlayerLib/" + VERSION}.
     */
    public static final String VERSION_SLASHY = "PlayerLib/" + VERSION;

    /**
     * The version of the library expressed as an integer.
     */
    public static final int VERSION_INT = 20220311;

    /**
     * Whether assertions are enabled.
     */
    public static boolean ASSERTIONS_ENABLED = false;

    /**
     * Whether GL assertions are enabled.
     */
    public static boolean GL_ASSERTIONS_ENABLED = false;

    /**
     * Whether analytics are enabled.
     */
    public static boolean ANALYTICS_ENABLED = false;

    /**
     * Constant false, so the compiler can drop any code guarded by it.
     */
    public static final boolean TRACE_ENABLED = false;

    /**
     * Whether event dumping is enabled.
     */
    public static final boolean DUMP_ENABLED = false;

    /**
     * A default user agent for PlayerLib applications.
     */
    public static final String DEFAULT_USER_AGENT =
        "PlayerLib/"
            + VERSION
            + " (Linux;Android "
            + Build.VERSION.RELEASE
            + ") "
            + VERSION_SLASHY;

    /**
     * Holds every name already registered. This raw set is what registerModule uses to ignore
     * duplicates.
     */
    public static final HashSet moduleSet = new HashSet();
    /**
     * Starts with the core module, so the list is never empty, and every later name is appended
     * after ", ".
     */
    public static String moduleNames = "player.core";

    /**
     * Returns a string consisting of registered module names separated by ", ".
     *
     * @return A string consisting of registered module names.
     */
    public static synchronized String registeredModules() {
        // Synchronized so a reader never sees the names half-updated by a concurrent register
        // call.
        return moduleNames;
    }

    /**
     * Registers a module to be returned in {@link #registeredModules()}. Repeated calls with the same
     * module name will be ignored.
     *
     * @param name The name of the module being registered.
     */
    public static synchronized void registerModule(String name) {
        // add returns false for a name already present, so a repeated name is not appended twice.
        // For example, registering "x" twice gives "player.core, x".
        if (moduleSet.add(name)) {
            moduleNames = moduleNames + ", " + name;
        }
    }
}
