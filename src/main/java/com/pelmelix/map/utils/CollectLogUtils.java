/*
 * Starts logcat writing the app's log to a timestamped text file in a fixed folder on external
 * storage. writeLogToFile does the work on a new background thread. That thread builds the file
 * name, creates the folder (and the file) when the folder is missing, then runs the logcat
 * command. Failures are only logged and never reach the caller.
 */
package com.pelmelix.map.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CollectLogUtils {
    private static final String TAG = "CollectLogUtils";
    /**
     * Resolved once when the class loads, so every call writes under the same storage root.
     */
    private static final File extStorageDir = Environment.getExternalStorageDirectory();

    /**
     * 收集app运行的log日志用于方便排查问题
     * 需要权限：android.permission.WRITE_EXTERNAL_STORAGE
     *
     * @param logName log文件名称前缀,不含后缀
     */
    public static void writeLogToFile(final String logName) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                // The prefix and timestamp are joined with no separator. The pattern uses hh, the
                // 12-hour clock with no AM/PM marker.
                String fileName = logName
                        + new SimpleDateFormat("yyyy-MM-dd_hh_mm_ss").format(new Date(
                        System.currentTimeMillis())) + ".txt";
                File fileDir = new File(extStorageDir.getAbsolutePath() + File.separator + "zjxlMap/");
                File targetPath = new File(extStorageDir.getAbsolutePath()
                        + File.separator + "zjxlMap/" + fileName);
                // The file is pre-created only when the folder did not yet exist and mkdirs
                // succeeded; otherwise no file is created here.
                if (!fileDir.exists()) {
                    try {
                        if (fileDir.mkdirs()) {
                            if (!targetPath.exists()) {
                                targetPath.createNewFile();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "createFile exception:" + e.toString());
                    }
                }
                Log.e(TAG,"file path:" + targetPath.getAbsolutePath());
                // logcat -f sends the log output to this path. exec returns without waiting, and
                // the Process object is not kept.
                String command = "logcat -f " + targetPath.getAbsolutePath();
                try {
                    Runtime.getRuntime().exec(command);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG,"Runtime.getRuntime().exec(command):" + e.toString());
                }
            }
        };
        thread.start();
    }
}
