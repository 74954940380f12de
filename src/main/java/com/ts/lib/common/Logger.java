package com.ts.lib.common;

import android.text.TextUtils;
import android.util.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 日志类
 */
public final class Logger {
    /**
     * The default tag.
     */
    public static final String TAG = "TS/lib";

    /**
     * Master switch checked before the level. While it is false, nothing is printed at any level.
     */
    public static boolean isDebug = false;

    public static final class LogStub {

        /**
         * This default is replaced by WARN in the static initializer below, so it only matters
         * while that initializer is running.
         */
        public static int level = Log.DEBUG;

        /**
         * Joins the arguments in order with no separator, for example ("id=", 7) gives "id=7". A
         * caller-supplied builder is cleared first, so its earlier content is lost, and it must
         * not be shared between threads that log at the same time. Filtered calls return before
         * the builder is touched.
         */
        public static void printWithBuilder(int priority, String tag, StringBuilder builder, Object... args) {
            if (!isDebug || priority < level) {
                return;
            }

            // A null builder gets a fresh one each call. Passing a builder lets repeated logging
            // reuse one buffer.
            if (null == builder) {
                builder = new StringBuilder(16);
            } else {
                builder.setLength(0);
            }

            for (Object arg : args) {
                builder.append(arg);
            }

            Log.println(priority, tag, builder.toString());
        }

        public static void print(int priority, String msg) {
            // Null or empty messages are dropped silently, even when logging is enabled.
            if (!isDebug || priority < level || TextUtils.isEmpty(msg)) {
                return;
            }

            Log.println(priority, TAG, msg);
        }

        public static void printFormatted(int priority, String msg, Object[] args) {
            if (!isDebug || priority < level || TextUtils.isEmpty(msg)) {
                return;
            }

            // String.format runs only after filtering, so suppressed levels pay no formatting
            // cost. A format that does not match its arguments throws an unchecked exception to
            // the caller.
            Log.println(priority, TAG, String.format(msg, args));
        }

        public static void printMessage(int priority, String tag, String msg) {
            if (!isDebug || priority < level || TextUtils.isEmpty(msg)) {
                return;
            }

            Log.println(priority, tag, msg);
        }

        /**
         * Same rules as printFormatted, but with a caller-chosen tag instead of TAG.
         */
        public static void printFormattedMessage(int priority, String tag, String msg, Object[] args) {
            if (!isDebug || priority < level || TextUtils.isEmpty(msg)) {
                return;
            }

            Log.println(priority, tag, String.format(msg, args));
        }
    }

    static {
        // Runs when the class loads, so VERBOSE, DEBUG and INFO calls are filtered out until
        // setLevel lowers the threshold.
        Logger.setLevel(Log.WARN);
    }

    public static void setNodeId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
    }

    /**
     * <p></p>可用选项：<br>
     * <ul>
     * <li>{@link Log#VERBOSE}</li>
     * <li>{@link Log#DEBUG}</li>
     * <li>{@link Log#INFO}</li>
     * <li>{@link Log#WARN}</li>
     * <li>{@link Log#ASSERT}</li>
     * <li>{@link Log#ERROR}</li>
     * </ul>
     *
     * @param level The log level.
     */
    public static void setLevel(@LogLevel int level) {
        // No range check: a value above ASSERT suppresses everything, and one below VERBOSE lets
        // every priority through.
        LogStub.level = level;
    }

    /**
     * Sends a {@link Log#VERBOSE} log message.
     *
     * @param message The message you would like logged.
     */
    public static void v(String message) {
        LogStub.print(Log.VERBOSE, message);
    }

    /**
     * Sends a formatted {@link Log#VERBOSE} log message.
     *
     * @param format The format for the message you would like logged.
     * @param args   The arguments to be formatted.
     */
    public static void vF(String format, Object... args) {
        LogStub.printFormatted(Log.VERBOSE, format, args);
    }

    public static void vF(String format, String arg) {
        // Two Strings would otherwise pick vF(tag, format, args), taking the format as the tag.
        LogStub.printFormatted(Log.VERBOSE, format, new Object[] {arg});
    }

    public static void v(StringBuilder builder, Object... args) {
        // Uses the default TAG. The variant taking a String tag first is a separate overload.
        LogStub.printWithBuilder(Log.VERBOSE, TAG, builder, args);
    }

    /**
     * Sends a {@link Log#DEBUG} log message.
     *
     * @param message The message you would like logged.
     */
    public static void d(String message) {
        LogStub.print(Log.DEBUG, message);
    }

    /**
     * Sends a formatted {@link Log#DEBUG} log message.
     *
     * @param format The format for the message you would like logged.
     * @param args   The arguments to be formatted.
     */
    public static void dF(String format, Object... args) {
        LogStub.printFormatted(Log.DEBUG, format, args);
    }

    public static void dF(String format, String arg) {
        // Two Strings would otherwise pick dF(tag, format, args), taking the format as the tag.
        LogStub.printFormatted(Log.DEBUG, format, new Object[] {arg});
    }

    public static void d(StringBuilder builder, Object... args) {
        // A call with a null first argument can match more than one overload, so the argument must
        // be cast to pick this one.
        LogStub.printWithBuilder(Log.DEBUG, TAG, builder, args);
    }

    /**
     * Sends a {@link Log#INFO} log message.
     *
     * @param message The message you would like logged.
     */
    public static void i(String message) {
        LogStub.print(Log.INFO, message);
    }

    /**
     * Sends a formatted {@link Log#INFO} log message.
     *
     * @param format The format for the message you would like logged.
     * @param args   The arguments to be formatted.
     */
    public static void iF(String format, Object... args) {
        LogStub.printFormatted(Log.INFO, format, args);
    }

    public static void iF(String format, String arg) {
        // Two Strings would otherwise pick iF(tag, format, args), taking the format as the tag.
        LogStub.printFormatted(Log.INFO, format, new Object[] {arg});
    }

    public static void i(StringBuilder builder, Object... args) {
        LogStub.printWithBuilder(Log.INFO, TAG, builder, args);
    }

    /**
     * Sends a {@link Log#WARN} log message.
     *
     * @param message The message you would like logged.
     */
    public static void w(String message) {
        LogStub.print(Log.WARN, message);
    }

    /**
     * Sends a formatted {@link Log#WARN} log message.
     *
     * @param format The format for the message you would like logged.
     * @param args   The arguments to be formatted.
     */
    public static void wF(String format, Object... args) {
        LogStub.printFormatted(Log.WARN, format, args);
    }

    public static void wF(String format, String arg) {
        // Two Strings would otherwise pick wF(tag, format, args), taking the format as the tag.
        LogStub.printFormatted(Log.WARN, format, new Object[] {arg});
    }

    public static void w(StringBuilder builder, Object... args) {
        LogStub.printWithBuilder(Log.WARN, TAG, builder, args);
    }

    /**
     * Sends a {@link Log#ERROR} log message.
     *
     * @param message The message you would like logged.
     */
    public static void e(String message) {
        LogStub.print(Log.ERROR, message);
    }

    /**
     * Sends a formatted {@link Log#ERROR} log message.
     *
     * @param format The format for the message you would like logged.
     * @param args   The arguments to be formatted.
     */
    public static void eF(String format, Object... args) {
        LogStub.printFormatted(Log.ERROR, format, args);
    }

    public static void eF(String format, String arg) {
        // Two Strings would otherwise pick eF(tag, format, args), taking the format as the tag.
        LogStub.printFormatted(Log.ERROR, format, new Object[] {arg});
    }

    public static void e(StringBuilder builder, Object... args) {
        LogStub.printWithBuilder(Log.ERROR, TAG, builder, args);
    }

    /**
     * Sends a {@link Log#VERBOSE} log message.
     *
     * @param tag     Used to identify the source of a log message. It usually identifies the class or
     *                activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void v(String tag, String message) {
        LogStub.printMessage(Log.VERBOSE, tag, message);
    }

    /**
     * Sends a {@link Log#VERBOSE} log message.
     *
     * @param tag     Used to identify the source of a log message. It usually identifies the class or
     *                activity where the log call occurs.
     * @param builder The string builder.
     * @param args    The arguments to be formatted.
     */
    public static void v(String tag, StringBuilder builder, Object... args) {
        LogStub.printWithBuilder(Log.VERBOSE, tag, builder, args);
    }

    /**
     * Sends a formatted {@link Log#VERBOSE} log message.
     *
     * @param tag    Used to identify the source of a log message. It usually identifies the class or
     *               activity where the log call occurs.
     * @param format The format string for the message you would like logged.
     * @param args   The arguments to be formatted.
     */
    public static void vF(String tag, String format, Object... args) {
        LogStub.printFormattedMessage(Log.VERBOSE, tag, format, args);
    }

    /**
     * Sends a {@link Log#DEBUG} log message.
     *
     * @param tag     Used to identify the source of a log message. It usually identifies the class or
     *                activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void d(String tag, String message) {
        LogStub.printMessage(Log.DEBUG, tag, message);
    }

    /**
     * Sends a {@link Log#DEBUG} log message.
     *
     * @param tag     Used to identify the source of a log message. It usually identifies the class or
     *                activity where the log call occurs.
     * @param builder The string builder.
     * @param args    The arguments to be formatted.
     */
    public static void d(String tag, StringBuilder builder, Object... args) {
        LogStub.printWithBuilder(Log.DEBUG, tag, builder, args);
    }

    /**
     * Sends a formatted {@link Log#DEBUG} log message.
     *
     * @param tag    Used to identify the source of a log message. It usually identifies the class or
     *               activity where the log call occurs.
     * @param format The format string for the message you would like logged.
     * @param args   The arguments to be formatted.
     */
    public static void dF(String tag, String format, Object... args) {
        LogStub.printFormattedMessage(Log.DEBUG, tag, format, args);
    }

    /**
     * Sends a {@link Log#DEBUG} log message and log the exception.
     *
     * @param tag     Used to identify the source of a log message. It usually identifies the class or
     *                activity where the log call occurs.
     * @param message The message you would like logged.
     * @param tr      The throwable to log.
     */
    public static void d(String tag, String message, Throwable tr) {
        // The message and stack trace are joined with a newline. A null message becomes the text
        // "null", so this text is never empty and passes the empty-message check whenever the
        // level allows.
        String msg = message + '\n' + Log.getStackTraceString(tr);
        LogStub.printMessage(Log.DEBUG, tag, msg);
    }

    /**
     * Sends a {@link Log#INFO} log message.
     *
     * @param tag     Used to identify the source of a log message. It usually identifies the class or
     *                activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void i(String tag, String message) {
        LogStub.printMessage(Log.INFO, tag, message);
    }

    /**
     * Sends a {@link Log#INFO} log message.
     *
     * @param tag     Used to identify the source of a log message. It usually identifies the class or
     *                activity where the log call occurs.
     * @param builder Message builder.
     * @param args    The arguments to be formatted.
     */
    public static void i(String tag, StringBuilder builder, Object... args) {
        LogStub.printWithBuilder(Log.INFO, tag, builder, args);
    }

    /**
     * Sends a formatted {@link Log#INFO} log message.
     *
     * @param tag    Used to identify the source of a log message. It usually identifies the class or
     *               activity where the log call occurs.
     * @param format The format string for the message you would like logged.
     * @param args   The arguments to be formatted.
     */
    public static void iF(String tag, String format, Object... args) {
        LogStub.printFormattedMessage(Log.INFO, tag, format, args);
    }

    /**
     * Sends a {@link Log#WARN} log message.
     *
     * @param tag     Used to identify the source of a log message. It usually identifies the class or
     *                activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void w(String tag, String message) {
        LogStub.printMessage(Log.WARN, tag, message);
    }

    /**
     * Sends a {@link Log#WARN} log message.
     *
     * @param tag     Used to identify the source of a log message. It usually identifies the class or
     *                activity where the log call occurs.
     * @param builder Message builder.
     * @param args    The arguments to be formatted.
     */
    public static void w(String tag, StringBuilder builder, Object... args) {
        LogStub.printWithBuilder(Log.WARN, tag, builder, args);
    }

    /**
     * Sends a {@link Log#WARN} log message and log the exception.
     *
     * @param tag     Used to identify the source of a log message. It usually identifies the class or
     *                activity where the log call occurs.
     * @param message The message you would like logged.
     * @param tr      The throwable to log.
     */
    public static void w(String tag, String message, Throwable tr) {
        // Same joining as the DEBUG variant. A null throwable gives an empty trace, leaving only
        // the message and a trailing newline.
        String msg = message + '\n' + Log.getStackTraceString(tr);
        LogStub.printMessage(Log.WARN, tag, msg);
    }

    /**
     * Sends a formatted {@link Log#WARN} log message.
     *
     * @param tag    Used to identify the source of a log message. It usually identifies the class or
     *               activity where the log call occurs.
     * @param format The format string for the message you would like logged.
     * @param args   The arguments to be formatted.
     */
    public static void wF(String tag, String format, Object... args) {
        LogStub.printFormattedMessage(Log.WARN, tag, format, args);
    }

    /**
     * Sends a {@link Log#ERROR} log message.
     *
     * @param tag     Used to identify the source of a log message. It usually identifies the class or
     *                activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void e(String tag, String message) {
        LogStub.printMessage(Log.ERROR, tag, message);
    }

    /**
     * Sends a {@link Log#ERROR} log message.
     *
     * @param tag     Used to identify the source of a log message. It usually identifies the class or
     *                activity where the log call occurs.
     * @param builder Message builder.
     * @param args    The arguments to be formatted.
     */
    public static void e(String tag, StringBuilder builder, Object... args) {
        LogStub.printWithBuilder(Log.ERROR, tag, builder, args);
    }

    /**
     * Sends a formatted {@link Log#ERROR} log message.
     *
     * @param tag    Used to identify the source of a log message. It usually identifies the class or
     *               activity where the log call occurs.
     * @param format The format string for the message you would like logged.
     * @param args   The arguments to be formatted.
     */
    public static void eF(String tag, String format, Object... args) {
        LogStub.printFormattedMessage(Log.ERROR, tag, format, args);
    }

    /**
     * Sends a {@link Log#ERROR} log message and log the exception.
     *
     * @param message The message you would like logged.
     * @param tr      The throwable to log.
     */
    public static void e(String message, Throwable tr) {
        // Unlike the overload with a tag, this logs under the default TAG.
        String msg = message + '\n' + Log.getStackTraceString(tr);
        LogStub.print(Log.ERROR, msg);
    }

    /**
     * Sends a {@link Log#ERROR} log message and log the exception.
     *
     * @param tag     Used to identify the source of a log message. It usually identifies the class or
     *                activity where the log call occurs.
     * @param message The message you would like logged.
     * @param tr      The throwable to log.
     */
    public static void e(String tag, String message, Throwable tr) {
        String msg = message + '\n' + Log.getStackTraceString(tr);
        LogStub.printMessage(Log.ERROR, tag, msg);
    }

    /**
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.PARAMETER})
    public @interface LogLevel {

    }
}
