/*
 * Records uncaught exceptions to disk and then passes them on to the handler that was the default
 * when this object was built. A crash appends device build details to the throwable's stack trace
 * and writes the trace to a timestamped file in a "crash" subfolder. It then writes this process's
 * logcat to a second file with the same timestamp, and only then forwards the throwable.
 * Installing this object as the default handler is left to the caller. The dumpLogcat overloads
 * write the same logcat output on demand, outside any crash.
 */
package com.ts.lib.common.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 用于应用程序奔溃日志的保存.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * The constructor reads this before any caller can install this object, so a crash is
     * forwarded to the earlier handler rather than back to this one.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;// 系统默认的UncaughtException处理类
    /**
     * Absolute path of the "crash" subfolder; it stays null if the folder cannot be made, and both
     * writing paths then skip the disk.
     */
    public String crashDir;// crash directory

    public CrashHandler(String filesDir) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        initCrashDir(filesDir);
    }

    public CrashHandler(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable; the app's own files
        // directory is used then.
        this((context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null)
                : context.getFilesDir()).getAbsolutePath());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        StackTraceElement[] elements = ex.getStackTrace();
        int length = elements.length;
        // The "Android" class name marks frames this handler appended, so a throwable seen twice
        // gets the device frames only once. An empty stack trace gets them too.
        if (length == 0 || !elements[length - 1].getClassName().equals("Android")) {
            // Example: a trace of 10 frames becomes 13, with MODEL, VERSION and FINGERPRINT at
            // indices 10 to 12. The Build value sits in the file-name slot with line -1, so each
            // prints as "at Android.MODEL(<value>)".
            StackTraceElement[] newElements = new StackTraceElement[length + 3];
            System.arraycopy(elements, 0, newElements, 0, elements.length);
            newElements[length] = new StackTraceElement("Android", "MODEL", Build.MODEL, -1);
            newElements[length + 1] = new StackTraceElement("Android", "VERSION", Build.VERSION.RELEASE, -1);
            newElements[length + 2] = new StackTraceElement("Android", "FINGERPRINT", Build.FINGERPRINT, -1);
            ex.setStackTrace(newElements);
        }

        // The trace is turned into text before any file work, so the same string goes to disk
        // whatever happens later.
        ex.printStackTrace(printWriter);
        String crashStackTrace = stringWriter.toString();
        printWriter.close();

        // Nothing is written unless crashDir can be written, as when the storage holding it is not
        // mounted.
        if (!TextUtils.isEmpty(crashDir) && new File(crashDir).canWrite()) {
            if (!TextUtils.isEmpty(crashDir)) {
                // The datetime string
                CharSequence dateTimeStr = DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis());

                // Write crash logs to file
                if (!TextUtils.isEmpty(crashDir)) {
                    // The crash log and the logcat file share one timestamp so they pair up. A
                    // second crash within the same second reuses the name, and FileOutputStream
                    // replaces the earlier content.
                    String crashFileName = "sdk_crash_" + dateTimeStr.toString() + ".log";
                    String crashFilePath = crashDir + File.separator + crashFileName;

                    try {
                        File crashFile = new File(crashFilePath);
                        if (!crashFile.exists()) {
                            crashFile.createNewFile();
                        }

                        // Try-with-resources closes bw, osw, then fos, which flushes the buffer
                        // before the crash is forwarded.
                        try (FileOutputStream fos = new FileOutputStream(crashFilePath);
                             OutputStreamWriter osw = new OutputStreamWriter(fos);
                             BufferedWriter bw = new BufferedWriter(osw)
                        ) {
                            bw.write(crashStackTrace);
                            bw.newLine();
                        } // end try writer
                    } catch (IOException e) {
                        // A failed crash-log write is only printed; the logcat step and the
                        // forwarding still run.
                        e.printStackTrace();
                    }
                }// end if is successful to init dir

                String fileTimeStr = dateTimeStr.toString();

                // Write logcat to file
                if (!TextUtils.isEmpty(crashDir)) {
                    String logcatFileName = "sdk_logcat_" + fileTimeStr + ".log";
                    String logcatFilePath = crashDir + File.separator + logcatFileName;

                    try {
                        writeLogcat(logcatFilePath);
                    } catch (IOException e) {
                        Log.e("ts/crash", "Cannot write logcat to disk");
                    }
                }// end if is successful to init dir
            }
        }// end if crash directory not writable

        // Forwarding happens whether or not the files were written, so earlier handlers still see
        // every crash.
        defaultHandler.uncaughtException(thread, ex);
    }

    public void dumpLogcat() {
        // Produces a file named "sdk_dump_<yyyyMMdd_HHmmss>.log".
        dumpLogcat("sdk");
    }

    /**
     * Unlike the crash path, this only checks that crashDir is set, not that it can be written;
     * write errors are printed and swallowed.
     */
    public void dumpLogcat(String prefix) {
        if (TextUtils.isEmpty(crashDir)) {
            return;
        }

        // The data time string
        CharSequence dateTimeStr = DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis());

        // Write logcat logs to file
        String logcatFileName = prefix + "_dump_" + dateTimeStr + ".log";
        String logcatFilePath = crashDir + File.separator + logcatFileName;

        try {
            writeLogcatDump(logcatFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化崩溃日志目录
     */
    public final void initCrashDir(String filesDir) {
        // The directory
        File dir = new File(filesDir, "crash");
        // A missing folder is made with its parents; the check below decides whether crashDir gets
        // set.
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }

        // Use the directory if it exists
        if (dir.exists()) {
            crashDir = dir.getAbsolutePath();
        } else {
            Log.e("ts/crash", "无效的文件路径-->" + filesDir);
        }
    }

    /**
     * Runs logcat as a child process and copies its output into logcatFile line by line, throwing
     * if the process or file cannot be opened.
     */
    public final void writeLogcat(String logcatFile) throws IOException {
        Process process = null;
        OutputStreamWriter osw = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        BufferedWriter bw = null;

        try {
            // Logcat process
            String[] cmd = {"logcat", "-v", "time", "-d", "--pid=" + android.os.Process.myPid()};
            process = Runtime.getRuntime().exec(cmd);

            isr = new InputStreamReader(process.getInputStream());
            osw = new OutputStreamWriter(new FileOutputStream(logcatFile));
            br = new BufferedReader(isr);
            bw = new BufferedWriter(osw);

            // Write in it
            String line;
            while ((line = br.readLine()) != null) {
                bw.write(line);
                bw.newLine();
            }
        } // end main try
        finally {
            // Close errors are ignored so the process is always destroyed
            try {
                // The buffered writer is closed first so the lines it still holds are flushed to
                // the file.
                if (bw != null) {
                    bw.close();
                }

                if (osw != null) {
                    osw.close();
                }

                if (br != null) {
                    br.close();
                }

                if (isr != null) {
                    isr.close();
                }
            } catch (IOException ignored) {
            }

            // The child process is destroyed even if reading or closing failed.
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Does the same copy as writeLogcat, closing the streams with try-with-resources; dumpLogcat
     * calls this one.
     */
    public final void writeLogcatDump(String logcatFile) throws IOException {
        String[] cmd = {"logcat", "-v", "time", "-d", "--pid=" + android.os.Process.myPid()};
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            // The streams close in reverse order, bw first, before the finally block destroys the
            // process.
            try (InputStreamReader isr = new InputStreamReader(process.getInputStream());
                 OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(logcatFile));
                 BufferedReader br = new BufferedReader(isr);
                 BufferedWriter bw = new BufferedWriter(osw)) {
                String line;
                while ((line = br.readLine()) != null) {
                    bw.write(line);
                    bw.newLine();
                }
            }
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
