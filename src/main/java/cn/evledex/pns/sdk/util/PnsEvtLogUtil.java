/*
 * Appends timestamped debug lines to a text file in a folder named after the app on external
 * storage, called from PNSLoger. writeLogToFile builds the path through getAppSDPath, which uses
 * getApplicationName and so needs the static context to be set first. createNewFile makes the
 * folders and the file if they are missing. A second file keeps one earlier generation of the log.
 */
package cn.evledex.pns.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import cn.evledex.pns.sdk.PushManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class PnsEvtLogUtil {
    public static Context context;
    public static int MAX_LENGTH = 1024 * 1024 * 2;

    public static void writeLogToFile(String mess) {
        if (PushManager.isDebug) {
            try {
                String fullfname = PnsEvtLogUtil.getAppSDPath() + "pnslog.txt";
                String fullfname2 = PnsEvtLogUtil.getAppSDPath() + "pnslog2.txt";
                // A new formatter is made on each call, so no SimpleDateFormat instance is shared
                // between threads.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
                String nowtime = format.format(new Date(System.currentTimeMillis()));
                File f = createNewFile(fullfname);
                // Each line has the form [yyyyMMdd-HH:mm:ss]//message followed by a newline.
                String mesf = "[" + nowtime + "]" + "//" + mess + "\n";
                // rotate into the backup file once the log exceeds MAX_LENGTH
                if (f.length() > MAX_LENGTH) {
                    File f2 = new File(fullfname2);
                    if (f2.exists()) {
                        f2.delete();
                    }
                    f.renameTo(f2);
                    f = createNewFile(fullfname);
                }
                // Opening read-write and seeking to the current length appends, instead of
                // overwriting from the start.
                RandomAccessFile raf = new RandomAccessFile(f, "rw");
                raf.seek(f.length());
                // The text is encoded as gb2312, so the file has to be read with that charset.
                raf.write(mesf.getBytes("gb2312"));
                raf.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void printStackTrace(Exception e) {
    }

    public static void LogUtil(String t, String s) {
    }

    public static String getSDPath() {
        String sdpath = "";
        try {
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                sdpath = Environment.getExternalStorageDirectory().toString();
            }
        } catch (Exception e) {
            throw e;
        }
        return sdpath;
    }

    public static String getAppSDPath() {
        try {
            return getSDPath() + "/" + getApplicationName() + "/";
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Creates missing parent folders, then an empty file if none exists. An existing file is
     * returned as it is, so its content stays for appending.
     */
    public static File createNewFile(String filename) throws IOException {
        try {
            File file = new File(filename);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns the app's display label, which becomes the log folder name; context must be set
     * before this runs.
     */
    public static String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }
}
