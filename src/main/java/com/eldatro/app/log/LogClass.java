/*
 * Writes each message to logcat and appends it, with a bracketed timestamp and a CRLF ending, to a
 * log.txt file in the app's storage. WriteLogToSdCard picks the directory and builds the "Tag ...
 * content ..." line. appendContentToFile adds the time and does the write. Once the file reaches 1
 * MiB, the next write truncates it, so the file then holds only that newest line.
 */
package com.eldatro.app.log;

import android.os.Environment;
import android.util.Log;

import com.eldatro.app.application.AppApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogClass {

    private static final String ShowTimeFormate = "yyyy-MM-dd HH:mm:ss:SS";

    private static final int LOG_FILE_MAX_SIZE = 1024 * 1024;

    /**
     * A new formatter is made per call, so no SimpleDateFormat instance is shared across logging
     * threads. The English locale keeps the output independent of the device language.
     */
    private static String getDate(Date date, String dateFormate) {
        SimpleDateFormat formater = new SimpleDateFormat(dateFormate, Locale.ENGLISH);
        return formater.format(date);
    }

    private static void appendContentToFile(String content, String targerPathName) {
        try {
            File file = new File(targerPathName);
            // A missing target, or a path that exists but is not a regular file, leads to creating
            // the parent directories and an empty file.
            if (!file.exists() || !file.isFile()) {
                File pathDir = file.getParentFile();
                pathDir.mkdirs();
                file.createNewFile();
            }
            // At 1048576 bytes or more, the non-appending stream truncates the file, so it
            // restarts with one entry. Below that size, FileWriter in append mode adds to the end.
            if (file.length() >= LOG_FILE_MAX_SIZE) {
                // File too large: start over instead of appending
                try (FileOutputStream fos = new FileOutputStream(new File(targerPathName));
                     Writer wr = new OutputStreamWriter(fos)) {
                    // 写入到本地
                    wr.write("[" + getDate(new Date(), ShowTimeFormate) + "] " + content);
                    wr.write("\r\n");
                }
            } else {
                try (FileWriter fw = new FileWriter(targerPathName, true)) {
                    // 写入到本地
                    fw.write("[" + getDate(new Date(), ShowTimeFormate) + "] " + content);
                    fw.write("\r\n");
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public static void WriteLogToSdCard(String tag, String str) {
        Log.d(tag, str);
        String state = Environment.getExternalStorageState();
        File fileDir = null;
        // App-specific external storage is used only while media is mounted; otherwise the
        // internal files directory is used, so the log location can change between calls.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            fileDir = AppApplication.getInstance().getExternalFilesDir(null);
        } else {
            fileDir = AppApplication.getInstance().getFilesDir();
        }
        try {
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            File f = new File(fileDir.toString() + File.separator + "log.txt");
            if (!f.exists()) {
                f.createNewFile();
            }
            appendContentToFile("Tag " + tag + " content "
                    + str, f.getAbsolutePath());

        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Output exception to the log file.  */
    public static void WriteLogToSdCard(String tag, Throwable ex) {
        // The trace reaches logcat twice: here at error level, and again at debug level inside the
        // String overload, which also writes it to the file.
        Log.e(tag,"",ex);
        String result = Log.getStackTraceString(ex);
        WriteLogToSdCard(tag, result);
    }


}
