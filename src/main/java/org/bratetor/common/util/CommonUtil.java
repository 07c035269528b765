/*
 * Static helpers that step an index round a fixed-length sequence, wrapping to 0 past the end, and
 * build text from the current thread's stack trace. The stack-reading methods count frames from
 * the top of the trace, so their results depend on how many calls sit between them and the code of
 * interest.
 */
package org.bratetor.common.util;

public class CommonUtil {
    private static final int MAX_LENGTH = 20;
    private static final String METHOD_NAME = "Log";
    private static final int START_INDEX = 3;

    /**
     * Returns the element after index cur, wrapping to the first: with three elements, cur 2 gives
     * es[0], cur 0 gives es[1] and cur -1 gives es[0]. A null or empty array yields null.
     */
    public static <T> T cycle(T[] es, int cur) {
        if (es == null || es.length < 1) {
            return null;
        }
        return es[cur + 1 >= es.length ? 0 : cur + 1];
    }

    /**
     * Skips the first start frames and joins up to max_length following method names, nearest
     * first, with a fixed separator; for start 3 and max 2 the result is frame 3's name, the
     * separator, then frame 4's name. Returns "None" when the stack is no deeper than start or
     * max_length is 0 or less.
     */
    public static String getCallerName(int start, int max_length) {
        StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
        String res = "";
        int count = 0;
        for (int i = 0; i < stackElements.length && count < max_length; i++) {
            if (i >= start) {
                res = res + (i > start ? " \ud83d\udc48 " : "") + stackElements[i].getMethodName();
                count++;
            }
        }
        if (res.isEmpty()) {
            return "None";
        }
        return res;
    }

    public static String getCallerName() {
        return getCallerName(START_INDEX, MAX_LENGTH);
    }

    /**
     * Returns the file and line of the frame just below the first frame whose method is named
     * METHOD_NAME, as "(Main.java:42)", or "NONE" when no frame matches.
     */
    private static String getTag() {
        StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
        for (int i = 0; i < stackElements.length; i++) {
            if (stackElements[i].getMethodName().equals(METHOD_NAME)) {
                // the frame right after the logging method is its caller
                i++;
                return "(" + stackElements[i].getFileName() + ":" + stackElements[i].getLineNumber() + ")";
            }
        }
        return "NONE";
    }

    /**
     * Index form of cycle: for length 4, cur 3 gives 0 and cur 1 gives 2; a length under 1 returns
     * -1 instead of an index.
     */
    public static int cycle(int cur, int length) {
        if (length < 1) {
            return -1;
        }
        return cur + 1 >= length ? 0 : cur + 1;
    }
}
