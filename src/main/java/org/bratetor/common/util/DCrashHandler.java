/*
 * Minimal uncaught-exception handler that logs the throwable's full stack trace at error level
 * through DLog's caller-chain form, then exits the process with status 0 without passing the crash
 * to any other handler.
 */
package org.bratetor.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DCrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "DCrashHandler";

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        DLog.ce(TAG, getStackTraceInfo(e));
        System.exit(0);
    }

    private String getStackTraceInfo(Throwable throwable) {
        StringWriter out = new StringWriter();
        try (PrintWriter pw = new PrintWriter(out)) {
            throwable.printStackTrace(pw);
        } catch (Exception e) {
            return e.getMessage();
        }
        return out.toString();
    }
}
