/*
 * Downloads a new APK for the app, shows progress in a notification, and opens the system
 * installer when the file passes a signature check. onStartCommand reads the version and URL from
 * the start intent, picks a cache folder, posts the first notification and starts a worker thread.
 * needDownload stops a second start from launching another download while one runs. The worker
 * calls downloadUpdateFile, checks the file with isSignedLikeInstalledApp, and sends
 * DOWNLOAD_COMPLETE or DOWNLOAD_FAIL to updateHandler, which updates the notification and stops
 * the service.
 */
package com.eldatro.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.eldatro.app.R;
import com.eldatro.app.activity.WelecomeActivity;
import com.eldatro.app.log.LogClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateService extends Service {
    private NotificationManager updateNotificationManager = null;
    private NotificationCompat.Builder updateNotificationBuilder = null;

    private String newVersion;

    /**
     * Built as the app name plus "_v" plus the version, so version 2.1 gives a file named <app
     * name>_v2.1.apk.
     */
    private String clientName;
    private int titleId = R.string.app_name;
    private String downLoadUrl;

    /**
     * True when no download is running. It is cleared after the worker starts and set again by the
     * handler for either result.
     */
    private boolean needDownload = true;

    private final static int DOWNLOAD_COMPLETE = 0;
    private final static int DOWNLOAD_FAIL = 1;

    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;
    /**
     * One fixed id, so every notify call replaces the same notification in place.
     */
    private static final int NOTIFY_ID = 1023;

    private File updateFile;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (needDownload) {
            try {
                // A missing extra is joined into the name as the text "null".
                newVersion = intent.getStringExtra("newVersion");
                downLoadUrl = intent.getStringExtra("downLoadUrl");
                clientName = getString(titleId) + "_v" + newVersion;

                File updateDir = null;
                // Uses the external cache when storage is mounted and the internal cache
                // otherwise.
                if (Environment.getExternalStorageState().equalsIgnoreCase(
                        Environment.MEDIA_MOUNTED)) {
                    updateDir = getExternalCacheDir();
                } else {
                    updateDir = this.getCacheDir();
                }
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }

                updateFile = new File(updateDir.getPath(), clientName + ".apk");

                LogClass.WriteLogToSdCard("UpdateService","updata file path :" + updateFile.getPath());

                updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                updateIntent = new Intent(this, WelecomeActivity.class);
                updateIntent.setAction(Intent.ACTION_MAIN);
                updateIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // While the download runs, tapping the notification opens the launcher activity.
                updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

                updateNotificationBuilder = new NotificationCompat.Builder(this);
                updateNotificationBuilder.setSmallIcon(R.drawable.ic_notify_logo);
                updateNotificationBuilder.setTicker(getString(R.string.update_new_version));
                updateNotificationBuilder.setContentTitle(getString(R.string.update_down_start));
                updateNotificationBuilder
                        .setContentText(clientName + "0%");
                updateNotificationBuilder.setWhen(System.currentTimeMillis());
                updateNotificationBuilder.setAutoCancel(true);
                // Marked ongoing so it stays on screen during the download.
                updateNotificationBuilder.setOngoing(true);
                updateNotificationBuilder.setContentIntent(updatePendingIntent);

                updateNotificationManager.notify(NOTIFY_ID,
                        updateNotificationBuilder.build());
                // The network work runs off the main thread. If any step before here throws,
                // needDownload stays true and START_NOT_STICKY is returned.
                new Thread(new updateRunnable()).start();// 这个是下载的重点，是下载的过程
                needDownload = false;
            } catch (Exception e) {
                e.printStackTrace();
                return START_NOT_STICKY;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Built during construction on the service's main thread, so handleMessage runs there and can
     * start activities and post notifications.
     */
    private Handler updateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_COMPLETE:
                    needDownload = true;
                    // Makes the file readable by other apps, so the installer can open it through
                    // a plain file URI.
                    updateFile.setReadable(true, false);
                    Uri uri = Uri.fromFile(updateFile);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(installIntent);

                    // After this, tapping the notification opens the installer again.
                    updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent, 0);
                    updateNotificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
                    updateNotificationBuilder.setContentText(clientName + getString(R.string.update_successful_tip));
                    updateNotificationBuilder.setContentIntent(updatePendingIntent);
                    updateNotificationBuilder.setWhen(System.currentTimeMillis());
                    updateNotificationManager.notify(NOTIFY_ID, updateNotificationBuilder.build());

                    UpdateService.this.stopSelf();
                    break;
                case DOWNLOAD_FAIL:
                    needDownload = true;
                    // On failure the notification points at an empty intent instead of the
                    // launcher activity.
                    updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, new Intent(), 0);
                    updateNotificationBuilder.setContentText(clientName + getString(R.string.update_error_tip));
                    updateNotificationBuilder.setContentIntent(updatePendingIntent);
                    updateNotificationBuilder.setAutoCancel(true);
                    updateNotificationBuilder.setWhen(System.currentTimeMillis());
                    updateNotificationManager.notify(NOTIFY_ID, updateNotificationBuilder.build());
                    UpdateService.this.stopSelf();
                    break;
                default:
                    break;
            }
            UpdateService.this.stopService(updateIntent);

            return true;
        }
    });

    /**
     * Returns the number of bytes written. It throws when the code is neither 200 nor 301, or when
     * a 200 has no positive length. A 301 is followed by calling again with the Location URL after
     * this connection is closed.
     */
    public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
        int downloadCount = 0;
        int currentSize = 0;
        long totalSize = 0;
        int updateTotalSize = 0;
        String newurl = null;
        HttpURLConnection httpConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(downloadUrl);

            httpConnection = (HttpURLConnection) url.openConnection();

            if (currentSize > 0) {
                httpConnection.setRequestProperty("RANGE",
                        "bytes=" + currentSize + "-");
            }

            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(20000);

            // Returns -1 when the server sends no length. The 200 branch needs a positive value
            // because it divides by it for the percent.
            updateTotalSize = httpConnection.getContentLength();

            int responseCode = httpConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {

                if (updateTotalSize <= 0) {
                    throw new Exception("download fail!content length low 0");
                }
                is = httpConnection.getInputStream();
                // Opened without append, so each attempt overwrites the file.
                fos = new FileOutputStream(saveFile, false);
                byte buffer[] = new byte[4096];
                int readsize = 0;
                while ((readsize = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, readsize);
                    totalSize += readsize;
                    // 为了防止频繁的通知导致应用吃紧，百分比增加5才通知一次
                    if (downloadCount == 0
                            || (int) (totalSize * 100 / updateTotalSize) - 5 > downloadCount) {
                        downloadCount += 5;
                        updateNotificationBuilder
                                .setContentText(getString(R.string.update_down_loading)
                                        + (int) (totalSize * 100 / updateTotalSize) + "%");
                        updateNotificationBuilder.setContentIntent(updatePendingIntent);
                        updateNotificationBuilder.setWhen(System.currentTimeMillis());
                        updateNotificationManager.notify(NOTIFY_ID, updateNotificationBuilder.build());
                    }
                }
            } else {
                if (responseCode == 301) {
                    // Only 301 is followed, and a null Location makes it throw. Every other
                    // non-200 code throws immediately.
                    newurl = httpConnection.getHeaderField("Location");
                    if(newurl == null || newurl == "") {
                        throw new Exception("connect fail!error code=" + responseCode + " and redirect new url=" + newurl);
                    }
                }
                else {
                    throw new Exception("connect fail!error code=" + responseCode);
                }
            }
        } finally {
            // The connection and streams are closed whether the transfer worked or threw.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        if(newurl != null && newurl != "") {
            // The redirect is followed only after cleanup, and the result of the last hop is
            // returned.
            totalSize = downloadUpdateFile(newurl, saveFile);
        }
        return totalSize;
    }

    /**
     * Returns true only when the archive's package name matches this app and its signature set
     * equals the installed app's. Any missing info gives false.
     */
    private boolean isSignedLikeInstalledApp(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            // Comparing as sets ignores the order of the signatures.
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    class updateRunnable implements Runnable {
        /**
         * The message is obtained once when the runnable is built, and each path sends it exactly
         * once.
         */
        Message message = updateHandler.obtainMessage();

        @Override
        public void run() {
            try {
                if (!updateFile.exists()) {
                    updateFile.createNewFile();
                }

                long downloadSize = downloadUpdateFile(downLoadUrl, updateFile);
                // Zero bytes or a signature mismatch is reported as a failure, just like an
                // exception.
                if (downloadSize > 0 && isSignedLikeInstalledApp(updateFile)) {
                    // 下载成功
                    message.what = DOWNLOAD_COMPLETE;
                    updateHandler.sendMessage(message);
                } else {
                    message.what = DOWNLOAD_FAIL;
                    updateHandler.sendMessage(message);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                message.what = DOWNLOAD_FAIL;
                updateHandler.sendMessage(message);
            }
        }
    }
}
