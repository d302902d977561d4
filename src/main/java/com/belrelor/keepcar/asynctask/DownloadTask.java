/*
 * Downloads an installer package on a background thread from the URL passed as the first execute
 * argument, saves it as KeepCar.apk in the public Downloads directory and posts a progress
 * notification while it runs. onPostExecute then removes the notification and either shows a
 * low-storage toast or, if a file path survived, hands it to onInstall. onInstall launches the
 * system installer only when the file's signature matches the running app's. setContext must be
 * called before execute, because progress, toasts and installing all use the stored context.
 */
package com.belrelor.keepcar.asynctask;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrelor.keepcar.R;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.utils.GetSignature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DownloadTask extends AsyncTask<String, Integer, DownloadTask.PackageDownloadResult> {

    private static final String APKNAME = "KeepCar.apk";

    /**
     * Shared by notify and cancel, so each update replaces the one notification and onPostExecute
     * removes it.
     */
    private static final int NOTIFICATION_ID = 10;

    /**
     * Created in onProgressUpdate, so it stays null if no progress was ever published.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationCompat;
    private Context context;

    /**
     * 安装包下载结果
     */
    class PackageDownloadResult {

        /** 存储空间不足 */
        private static final int STORAGESPACELOW = 0x01;
        /**
         * 下载结果
         * 
         * @see PackageDownloadResult#STORAGESPACELOW
         */
        public int result;

        /**
         * Absolute path of the saved package. It stays null if connecting fails and is reset to
         * null on any later I/O error, which prevents installing.
         */
        public String localPathname;
    }

    /**
     * Opens and connects to the URL, and uses the given SSL socket factory only for https URLs
     * with a non-null context; doInBackground passes null, so the platform default applies. Any
     * exception other than an I/O one is wrapped in IOException, so callers handle one type.
     */
    private URLConnection tryConnect(String url, SSLContext sslContext) throws IOException {
        boolean isSecureConnection = url.startsWith("https");
        URLConnection urlConn = null;
        try {
            URL url_ = new URL(url);
            urlConn = url_.openConnection();
            if (isSecureConnection && sslContext != null && urlConn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) urlConn).setSSLSocketFactory(sslContext.getSocketFactory());
            }
            urlConn.connect();

        } catch (MalformedURLException e1) {
            throw e1;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        return urlConn;
    }

    @Override
    protected PackageDownloadResult doInBackground(String... params) {
        final String url = params[0];

        PackageDownloadResult result = new PackageDownloadResult();
        result.result = 0;

        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath();
        try {
            URLConnection urlConn = tryConnect(url, null);
            // Total size in bytes, or -1 when the server sends no length; it is the divisor for
            // the percentage below.
            int length = urlConn.getContentLength();
            InputStream is = urlConn.getInputStream();
            File downloadDir = new File(filePath);
            if (!downloadDir.exists()) {
                downloadDir.mkdir();
            }
            // The name is the same on every run, so a new download overwrites the previous file at
            // <Downloads>/KeepCar.apk.
            result.localPathname = Commons.join(filePath, APKNAME);
            File apkFile = new File(result.localPathname);
            FileOutputStream fos = new FileOutputStream(apkFile);
            int count = 0;
            int progress;
            byte[] buf = new byte[1024 * 10];
            do {
                int numread = is.read(buf);
                count += numread;
                // update progress
                progress = (int) (((float) count / length) * 100);
                if (progress % 5 == 0)
                    publishProgress(progress);
                // read returns -1 at end of stream, which ends the loop before anything more is
                // written.
                if (numread <= 0) {
                    break;
                }
                fos.write(buf, 0, numread);
            } while (!isCancelled()); // 检查用户是否取消了下载
            fos.close();
            is.close();
        } catch (MalformedURLException e1) {
        } catch (IOException e) {
            // A download cut short leaves no package to install.
            result.localPathname = null;
            // Low storage is recognized only by this exact exception message; other I/O failures
            // keep result 0 and end with nothing installed.
            if ("No space left on device".equals(e.getMessage())) {
                result.result = PackageDownloadResult.STORAGESPACELOW;
            }
        }
        // If the task was cancelled, AsyncTask passes this result to onCancelled instead of
        // onPostExecute, so no install follows.
        return result;
    }

    @Override
    protected void onPostExecute(PackageDownloadResult packageDownloadResult) {
        // 未发布过进度时通知管理器尚未创建
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
        // Low storage takes precedence over installing; otherwise the install runs only when the
        // path is non-empty.
        if (packageDownloadResult.result == PackageDownloadResult.STORAGESPACELOW) {
            Toast.makeText(getContext(), R.string.not_enough_storage, Toast.LENGTH_LONG).show();
        } else {
            if (!TextUtils.isEmpty(packageDownloadResult.localPathname)) {
                onInstall(packageDownloadResult.localPathname);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationCompat = new NotificationCompat.Builder(context);
        notificationCompat.setDefaults(32);
        notificationCompat.setContentTitle(context.getString(R.string.downloading));
        notificationCompat.setSmallIcon(R.drawable.ic_launcher);

        notificationCompat.setProgress(100, values[0], false);
        notificationManager.notify(NOTIFICATION_ID, notificationCompat.build());
    }

    /**
     * Installs only when GetSignature reads a signature from the file that equals the installed
     * app's; a null or different signature shows an error toast. A missing file is ignored without
     * any message. NEW_TASK is set because the context does not have to be an activity.
     */
    public void onInstall(String packagePathname) {
        File apkfile = new File(packagePathname);
        if (apkfile.exists()) {
            GetSignature signatureReader = new GetSignature(context);
            String fileSignature = signatureReader.getSignatureFromFile(apkfile);
            String applicationSignatures = signatureReader.getApplicationSignature();
            if (fileSignature == null || !fileSignature.equals(applicationSignatures)) {
                Toast.makeText(context, R.string.signatures_error, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
