/*
 * Acts as a process-wide crash handler once init has installed it as the default
 * uncaught-exception handler. For each uncaught throwable it writes a timestamped text file with
 * app and device details and the stack trace under CrashLogs on external storage, logs the trace,
 * then passes the crash to whichever handler was installed before it. The single eagerly created
 * instance keeps the application context, which init must set before any crash, because the file
 * name and package lookup read it. With no earlier handler it kills its own process.
 */
package org.bratetor.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashCatchUtil implements Thread.UncaughtExceptionHandler {
    private static final boolean DEBUG = true;
    private static final String FILE_NAME_SUFFIX = ".txt";
    /**
     * Computed once at class load from the external storage root, ending in a slash so file names
     * can be appended directly.
     */
    private static final String PATH = (Environment.getExternalStorageDirectory().getPath() + "/CrashLogs/");
    private static final String TAG = "CrashHandler";
    private static CrashCatchUtil sInstance = new CrashCatchUtil();
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;

    private CrashCatchUtil() {
    }

    public static CrashCatchUtil getInstance() {
        return sInstance;
    }

    /**
     * Saves the existing default handler before replacing it so crashes still reach it; keeping
     * the application context rather than the given one ties no activity to this static instance.
     */
    public void init(Context context) {
        this.mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.mContext = context.getApplicationContext();
        initLogsDir();
    }

    private void initLogsDir() {
        File dir = new File(PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Write failures inside the dump are caught there, so the log line and the hand-off below
        // still run.
        try {
            dumpExceptionToSDCard(e);
            uploadExceptionToServer();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        e.printStackTrace();
        DLog.e(TAG, getStackTraceInfo(e));
        // Handing off to the saved handler lets the platform's own crash handling end the process;
        // killing the process directly is the fallback when none was saved.
        if (this.mDefaultCrashHandler != null) {
            this.mDefaultCrashHandler.uncaughtException(t, e);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Skips, with a warning, unless external storage is mounted, and re-creates the directory in
     * case it was removed since init. The name joins PATH, a colon, the package name, a
     * yyyy-MM-dd_HH_mm_ss timestamp and .txt. Any failure while writing, including a failed
     * package lookup in dumpPhoneInfo, only logs "dump crash info failed" and ends the dump.
     */
    private void dumpExceptionToSDCard(Throwable e) throws IOException {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.w(TAG, "sdcard unmounted,skip dump exception");
            return;
        }
        initLogsDir();
        long current = System.currentTimeMillis();
        String time = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss").format(new Date(current));
        File file = new File(PATH + ":" + this.mContext.getPackageName() + time + FILE_NAME_SUFFIX);
        try {
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            pw.println(time);
            dumpPhoneInfo(pw);
            pw.println();
            e.printStackTrace(pw);
            pw.close();
        } catch (Exception e2) {
            Log.e(TAG, "dump crash info failed");
        }
    }

    /**
     * Writes the app version as name_code, the Android release and SDK level, the manufacturer,
     * the model and the primary ABI, one line each.
     */
    private void dumpPhoneInfo(PrintWriter pw) throws PackageManager.NameNotFoundException {
        PackageInfo pi = this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        pw.print("App Version: ");
        pw.print(pi.versionName);
        pw.print('_');
        pw.println(pi.versionCode);
        pw.print("OS Version: ");
        pw.print(Build.VERSION.RELEASE);
        pw.print("_");
        pw.println(Build.VERSION.SDK_INT);
        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER);
        pw.print("Model: ");
        pw.println(Build.MODEL);
        pw.print("CPU ABI: ");
        pw.println(Build.CPU_ABI);
    }

    /**
     * Prints the full trace, causes included, into a string; the try-with-resources closes the
     * writer, and an exception while printing returns its message instead.
     */
    private String getStackTraceInfo(Throwable throwable) {
        StringWriter out = new StringWriter();
        try (PrintWriter pw = new PrintWriter(out)) {
            throwable.printStackTrace(pw);
        } catch (Exception e) {
            return e.getMessage();
        }
        return out.toString();
    }

    private void uploadExceptionToServer() {
    }
}
