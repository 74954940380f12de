/*
 * Runs a list of command lines in one shell process (su when root is requested, sh otherwise) by
 * writing them to its standard input, then gathers its standard output, error text and exit code
 * into a CommandResult. All commands are written first and followed by exit; then both output
 * streams are drained before the exit code is read, and the process is destroyed before the method
 * returns. Failures come back as codes: -1 when the shell cannot start, -2 for an I/O error or
 * interruption after it started.
 */
package com.ts.lib.common.util;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ts.lib.common.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

public final class ShellUtils {
    public static CommandResult execShell(List<String> commands, boolean isRoot) {
        String lineSeparator = System.getProperty("line.separator", "\n");
        // All commands go to this single process, so each line runs in the session the earlier
        // lines left behind.
        ProcessBuilder processBuilder = new ProcessBuilder(isRoot ? "su" : "sh");
        try {
            Process process = processBuilder.start();
            try (DataOutputStream outputStream = new DataOutputStream(process.getOutputStream());
                 InputStream inputStream = process.getInputStream();
                 InputStream errorStream = process.getErrorStream();
                 BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                 BufferedReader bufferedReaderErr = new BufferedReader(new InputStreamReader(errorStream))) {
                long timestamp = SystemClock.elapsedRealtime();
                for (String command : commands) {
                    // TextUtils.isEmpty is true for null as well, so null and empty entries are
                    // skipped; an empty list still sends exit.
                    if (!TextUtils.isEmpty(command)) {
                        // getBytes uses the platform default charset.
                        outputStream.write(command.getBytes());
                        outputStream.writeBytes(lineSeparator);
                        outputStream.flush();
                    }
                }
                // Without exit the shell would keep waiting for input while the streams stay open,
                // and the readers below would never see end of stream.
                outputStream.writeBytes("exit");
                outputStream.writeBytes(lineSeparator);
                outputStream.flush();
                // successMsg is filled by the reader thread; the join below makes all its appends
                // visible here before it is read.
                StringBuilder successMsg = new StringBuilder();
                StringBuilder errorMsg = new StringBuilder();
                // Standard output is read on its own thread while error output is read here, so
                // neither pipe can fill and block the shell.
                Thread outputReader = new Thread(() -> {
                    try {
                        while (true) {
                            String nextLine = bufferedReader.readLine();
                            if (nextLine == null) {
                                break;
                            }
                            successMsg.append(nextLine).append(lineSeparator);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
                outputReader.start();
                while (true) {
                    String nextLine = bufferedReaderErr.readLine();
                    if (nextLine == null) {
                        break;
                    }
                    errorMsg.append(nextLine).append(lineSeparator);
                }
                // Waits for the output thread to finish so successMsg holds every line.
                outputReader.join();
                // The exit code is read after both streams are drained, so a command whose output
                // fills a pipe buffer goes on writing while it is read.
                int exitCode = process.waitFor();
                // On failure only the error text is logged, though the standard output is still
                // returned.
                if (exitCode == 0) {
                    Logger.v(String.format(Locale.getDefault(), "执行时间[%d ms] -->%s%n%s",
                            SystemClock.elapsedRealtime() - timestamp, commands.toString(), successMsg.toString()));
                } else {
                    Logger.w(String.format(Locale.getDefault(), "%s -->[%d]  失败 %n%s",
                            commands.toString(), exitCode, errorMsg.toString()));
                }
                // Each collected line ends with the separator, so a single output line a becomes a
                // followed by a line break.
                return new CommandResult(exitCode, successMsg.toString(), errorMsg.toString());
            } catch (IOException e) {
                e.printStackTrace();
                return new CommandResult(-2);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return new CommandResult(-2);
            } finally {
                process.destroy();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new CommandResult(-1);
        }
    }

    /**
     * Built with only a code, both message fields stay null.
     */
    public static final class CommandResult {
        public String errorMsg;
        public int result;
        public String successMsg;

        public CommandResult(int result) {
            this.result = result;
        }

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }
}
