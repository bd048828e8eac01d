/*
 * Downloads an update APK in the background, shows its progress in a notification, and opens the
 * package installer only when the downloaded archive has this app's package name and the same
 * signing certificates. onCreate fixes the target file path. onStartCommand builds the URL from
 * the "url" extra, gets a fresh builder from NotificationUtil and starts downloadThread. On an
 * AsyncTask worker, downloadUpdateFile and then hasSameSigner run, and onPostExecute reports the
 * result on the main thread and stops the service. The builder and the cache path are instance
 * fields read by both the worker and the main thread.
 */
package com.lormerel.module.setting.updateversion;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lormerel.R;
import com.lormerel.tools.ConstServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class DownloadVersionService extends Service {

    private String appName = "";
    /**
     * Starts as the directory only; onCreate appends the separator, the app name and ".apk", so
     * from then on it holds the full file path, e.g. PATH_DIRECTORY/Foo.apk for an app named Foo.
     */
    private String downloadCachePath = ConstServer.PATH_DIRECTORY;
    private NotificationCompat.Builder mBuilder;
    private Notification mNotification;
    private PendingIntent pendingIntent;

    /**
     * Every notify call here passes this same id, so the progress, success and failure
     * notifications replace one another in one slot.
     */
    private int ID = 0;

    /**
     * Result codes of doInBackground; -2 (empty URL) and -3 (no bytes or signer mismatch) are used
     * as bare literals beside these.
     */
    private final int SUCCESS = 1; // 成功
    private final int ERROR = -1; // 失败

    /**
     * Used for both the connect timeout and the read timeout, 10 seconds each.
     */
    private int TIMEOUT = 10 * 1000;// 超时
    private String downloadUrl;

    /**
     * Passes only the path under the "url" extra; onStartCommand prepends the server base to it.
     */
    public static void actionDownloadVersion(Context context, String url) {
        Intent service = new Intent(context, DownloadVersionService.class);
        service.putExtra("url", url);
        context.startService(service);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appName = getString(R.string.app_name);
        // mkdirs runs before the ".apk" suffix is appended, so it creates the directory and not a
        // folder named after the file.
        File file = new File(downloadCachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        downloadCachePath = downloadCachePath + File.separator + appName + ".apk";
    }

    public DownloadVersionService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no URL, so this start id is stopped and the service asks not to be
        // restarted.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Each start replaces downloadUrl and mBuilder; the AsyncTask reads both fields when it
        // runs and does not capture them here.
        downloadUrl = "http://203.0.113.10/" + intent.getStringExtra("url");
        mBuilder = NotificationUtil.getInstance(getApplicationContext());
        mBuilder.setContentTitle(appName).setContentText("0%").setSmallIcon(R.drawable.ic_launcher);
        downloadThread();
        // Returns the Service default start mode for normal starts.
        return super.onStartCommand(intent, flags, startId);
    }

    public void downloadThread() {
        new AsyncTask<Integer, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {
                // Stays -1 (ERROR) when anything in the try throws, for example the 404 exception
                // or a network failure.
                Integer type = -1;
                try {
                    if (TextUtils.isEmpty(downloadUrl)) {
                        type = -2;
                    } else {
                        // A download that wrote zero bytes counts as failure; only a positive
                        // count goes on to the signature check.
                        if (downloadUpdateFile(downloadUrl, downloadCachePath) > 0) {
                            if (hasSameSigner(downloadCachePath)) {
                                type = SUCCESS;
                            } else {
                                // A file from a different signer or package is deleted, so it is
                                // not left in the cache path.
                                new File(downloadCachePath).delete();
                                type = -3;
                            }
                        } else {
                            type = -3;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return type;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Result -2 falls through to default, which posts no notification and does not
                // stop the service.
                switch (result) {
                    case SUCCESS:
                        File apkfile = new File(downloadCachePath);
                        // The success branch acts only if the file is still present at this point.
                        if (apkfile.exists()) {
                            mBuilder.setContentText("Download complete").setProgress(0, 0, false);
                            mNotification = mBuilder.build();
                            // This intent is started directly below; an equivalent one built with
                            // Uri.fromFile goes into pendingIntent, so tapping the notification
                            // opens the installer again.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                                    "application/vnd.android.package-archive");
                            // Request code 0 and flags 0 are passed to PendingIntent.getActivity.
                            pendingIntent = PendingIntent.getActivity(DownloadVersionService.this, 0,
                                    new Intent().setAction(Intent.ACTION_VIEW)
                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .setDataAndType(Uri.fromFile(apkfile),
                                                    "application/vnd.android.package-archive"), 0);
                            // Reuses the same builder; setProgress(0, 0, false) just above removed
                            // the progress bar before this build.
                            mNotification = mBuilder.setContentTitle(appName).setContentText("下载成功")
                                    .setContentIntent(pendingIntent).build();
                            // 点击后自动清除
                            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                            NotificationUtil.notifyNotification(ID, mNotification);
                            // Starting an activity from a service context requires the
                            // FLAG_ACTIVITY_NEW_TASK set on this intent above.
                            startActivity(intent);
                            stopSelf();
                        }
                        break;
                    // -3 and ERROR share one failure path.
                    case -3:
                    case ERROR:
                        mNotification = mBuilder.build();
                        // pendingIntent is only assigned in the success branch, so here it holds
                        // whatever an earlier success in this instance left, or null.
                        mNotification = mBuilder.setContentTitle(appName).setContentText("下载失败").setContentIntent(pendingIntent).build();
                        // 点击后自动清除
                        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                        NotificationUtil.notifyNotification(ID, mNotification);
                        stopSelf();
                        break;
                    default:
                        break;
                }
            }
        }.execute();
    }

    /**
     * Returns true only when the archive parses, has at least one signature, has this app's
     * package name, and its signature set equals the installed app's set. Comparing as HashSets
     * ignores order and duplicates: installed {A} against archive {A} passes, against {A, B}
     * fails.
     */
    private boolean hasSameSigner(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Streams the URL body into filePath, overwriting any old file, and returns the number of
     * bytes written. While it reads, it updates the progress notification through mBuilder in
     * steps of down_step percent.
     */
    public long downloadUpdateFile(String downUrl, String filePath) throws Exception {
        int down_step = 1;// 提示step
        int totalSize;// 文件总大小
        long downloadCount = 0;// 已经下载好的大小
        int updateCount = 0;// 已经通知的进度百分比
        InputStream inputStream = null;
        OutputStream outputStream = null;
        URL url = new URL(downUrl);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        try {
            httpURLConnection.setConnectTimeout(TIMEOUT);
            httpURLConnection.setReadTimeout(TIMEOUT);
            // 获取下载文件的size
            totalSize = httpURLConnection.getContentLength();
            // Only 404 is turned into an exception here; other error statuses surface as an
            // IOException from getInputStream.
            if (httpURLConnection.getResponseCode() == 404) {
                throw new Exception("fail!");
            }
            inputStream = httpURLConnection.getInputStream();
            outputStream = new FileOutputStream(filePath, false);// 文件存在则覆盖掉
            byte buffer[] = new byte[1024];
            int readsize = 0;
            while ((readsize = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readsize);
                downloadCount += readsize;// 时时获取下载到的大小
                // The first chunk always notifies (1%). After that a chunk notifies only when its
                // percentage minus down_step reaches updateCount, and each notification adds
                // exactly down_step. With totalSize 1000, after 30 bytes: 30*100/1000 - 1 = 2 >=
                // 1, so the counter goes to 2.
                if (updateCount == 0 || (downloadCount * 100 / totalSize - down_step) >= updateCount) {

                    updateCount += down_step;
                    mBuilder.setProgress(100, updateCount, false);
                    mBuilder.setContentText(updateCount + "%");
                    NotificationUtil.notifyNotification(ID, mBuilder.build());
                }
            }
        } finally {
            // Disconnects first; the nested try/finally closes the output stream even if closing
            // the input stream throws.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        }
        return downloadCount;
    }

}
