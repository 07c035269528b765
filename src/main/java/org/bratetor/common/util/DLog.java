/*
 * Wraps android.util.Log in two styles: the c-prefixed methods append a chain of calling method
 * names taken from CommonUtil, while e, w, d and i prefix the caller's file, line and method
 * through log. Both styles read the stack at a fixed depth, so they must be called directly by the
 * code whose location should appear; calling them through another helper shifts the reported
 * frames.
 */
package org.bratetor.common.util;

import android.util.Log;

public class DLog {
    public static final String DEFAULT_FLAG = "===> ";

    public static void ce(String tag, String prefix, String msg) {
        Log.e(tag, formatCallerMsg(prefix, msg));
    }

    public static void cw(String tag, String prefix, String msg) {
        Log.w(tag, formatCallerMsg(prefix, msg));
    }

    public static void cd(String tag, String prefix, String msg) {
        Log.d(tag, formatCallerMsg(prefix, msg));
    }

    public static void ci(String tag, String prefix, String msg) {
        Log.i(tag, formatCallerMsg(prefix, msg));
    }

    /**
     * The two-argument c-forms add one extra frame, so the chain that starts at frame 5 begins one
     * frame nearer the logging code than with the three-argument forms.
     */
    public static void ce(String tag, String msg) {
        ce(tag, DEFAULT_FLAG, msg);
    }

    public static void cw(String tag, String msg) {
        cw(tag, DEFAULT_FLAG, msg);
    }

    public static void cd(String tag, String msg) {
        cd(tag, DEFAULT_FLAG, msg);
    }

    public static void ci(String tag, String msg) {
        ci(tag, DEFAULT_FLAG, msg);
    }

    /**
     * Frame 0 is log itself and frame 1 the e, w, d or i wrapper, so calling log directly reports
     * the caller's caller. Levels 0 to 3 select info, debug, warn and error; any other value falls
     * back to info. A line reads "[Main.java:42<onCreate>]", a tab, then prefix, a space and msg.
     */
    public static void log(int level, String tag, String prefix, String msg) {
        // frame 2 is the code that called the public logging wrapper
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String content = "[" + caller.getFileName() + ":" + caller.getLineNumber() + "<" + caller.getMethodName() + ">]" + "\t" + prefix + " " + msg;
        if (level == 0) {
            Log.i(tag, content);
        } else if (level == 1) {
            Log.d(tag, content);
        } else if (level == 2) {
            Log.w(tag, content);
        } else if (level == 3) {
            Log.e(tag, content);
        } else {
            Log.i(tag, content);
        }
    }

    public static void e(String tag, String prefix, String msg) {
        log(3, tag, prefix, msg);
    }

    public static void w(String tag, String prefix, String msg) {
        log(2, tag, prefix, msg);
    }

    public static void d(String tag, String prefix, String msg) {
        log(1, tag, prefix, msg);
    }

    public static void i(String tag, String prefix, String msg) {
        log(0, tag, prefix, msg);
    }

    /**
     * These prepend a space to msg, so the flag's trailing space, the joining space and this one
     * put three spaces between "===>" and the text.
     */
    public static void e(String tag, String msg) {
        log(3, tag, DEFAULT_FLAG, " " + msg);
    }

    public static void w(String tag, String msg) {
        log(2, tag, DEFAULT_FLAG, " " + msg);
    }

    public static void d(String tag, String msg) {
        log(1, tag, DEFAULT_FLAG, " " + msg);
    }

    public static void i(String tag, String msg) {
        log(0, tag, DEFAULT_FLAG, " " + msg);
    }

    /**
     * Builds "flag msg 【from ...】" with up to ten method names starting five frames from the top
     * of the trace taken inside getCallerName.
     */
    private static String formatCallerMsg(String flag, String msg) {
        return flag + " " + msg + " 【from " + CommonUtil.getCallerName(5, 10) + "】";
    }

    private static String formatCallerMsg(String msg) {
        return DEFAULT_FLAG + msg + " 【from " + CommonUtil.getCallerName(5, 10) + "】";
    }
}
