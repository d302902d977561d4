/*
 * Installs itself as the process-wide handler for uncaught exceptions, records each crash and then
 * passes it on to the handler that was installed before, if there was one. A crash becomes a
 * CrashReport with app-only stack frames, device string, app version and time, which is written to
 * the local crash table. Outside development mode the same data is also posted to the server's
 * crash endpoint. init must run first, since the report steps read the saved context.
 */
package com.belrelor.keepcar.utils;

import android.content.Context;
import android.util.Log;

import com.belrelor.keepcar.commons.AppProfile;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.model.CrashReport;
import com.belrelor.keepcar.persistence.CrashReportDao;
import com.belrelor.keepcar.webapi.WebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    public static final String TAG = "CrashHandler";
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Eagerly built single instance; the constructor is private, so getInstance is the only way to
     * reach it.
     */
    private static CrashHandler INSTANCE = new CrashHandler();
    private Context context;
    private String url;

    private CrashHandler()
    {
    }

    public static CrashHandler getInstance()
    {
        return INSTANCE;
    }

    /**
     * register CrashHandler
     */
    public void init(Context ctx)
    {
        context = ctx;
        // The previous default is kept before being replaced so uncaughtException can chain to it;
        // init should run once, because a second call would save this handler as its own
        // predecessor.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        if (ex == null)
        {
            if (defaultHandler != null)
                defaultHandler.uncaughtException(thread, ex);
        }
        else
        {
            // The report is recorded before chaining because the previous handler, on Android
            // normally the platform one, usually ends the process.
            handleException(ex);

            if (defaultHandler != null)
                defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void handleException(Throwable e)
    {
        if (AppProfile.isDevelopmentMode())
        {
            Log.e(AppProfile.DevelopmentLog, e.getMessage(), e);
        }

        CrashReport crashReport = new CrashReport();
        crashReport.setStackTrace(getStackTraceAsString(e));
        crashReport.setMessage(e.getMessage());
        crashReport.setExceptionType(e.getClass().getSimpleName());
        crashReport.setPhoneInfo(getPhoneInfo());
        crashReport.setVersion(Commons.getVersionName(context));
        crashReport.setCreateTime(Commons.getCurrentTime(false));

        // save to the crash table of the local database
        CrashReportDao crashReportDao = new CrashReportDao();
        // Errors opening or writing the database are swallowed so a storage problem does not stop
        // the chaining that follows; close runs in finally even when open failed.
        try
        {
            crashReportDao.open(context);
            crashReportDao.write(crashReport);
        }
        catch (Exception ex)
        {
        }
        finally
        {
            crashReportDao.close();
        }

        // report to the server only outside development mode
        if (!AppProfile.isDevelopmentMode())
        {
            RequestParams params = new RequestParams();
            params.addBodyParameter("error_type", e.getClass().getSimpleName());
            params.addBodyParameter("error_msg", e.getMessage());
            params.addBodyParameter("error_entity", getStackTraceAsString(e));
            params.addBodyParameter("mobile_msg", getPhoneInfo());
            params.addBodyParameter("app_version", Commons.getVersionName(context) + "@");
            sendCrashReport(params);
        }
    }

    private void sendCrashReport(RequestParams params)
    {
        // The URL is rebuilt from the portal base and the crash path on each send; with a null
        // callback the POST's outcome is not observed.
        url = String.format("%s%s", WebApi.getWebApiPortalUrl(), WebApi.CRASH);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, null);
    }

    /**
     * Matches by exact class, not instanceof, so subclasses are not ignored: a
     * java.net.ConnectException, which extends SocketException, gives false, while a plain
     * SocketException gives true.
     */
    private static boolean isIgnoreException(Throwable e)
    {
        boolean ignore = false;
        Class<?>[] ignoreList = new Class<?>[] { HttpHostConnectException.class, UnknownHostException.class,
                ConnectTimeoutException.class, SocketException.class, SocketTimeoutException.class };

        for (Class<?> c : ignoreList)
        {
            if (c.equals(e.getClass()))
            {
                ignore = true;
                break;
            }
        }

        return ignore;
    }

    private String getStackTraceAsString(Throwable ex)
    {
        StringBuilder stacktraceBuilder = new StringBuilder();

        StackTraceElement[] arr1 = ex.getStackTrace();
        // Only the direct cause is merged, and frames of the cause's own cause are left out.
        // Example: 3 own frames and 2 cause frames give a 5-element array, own frames first.
        StackTraceElement[] arr2 = ex.getCause() != null ? ex.getCause().getStackTrace() : new StackTraceElement[0];

        int len1 = arr1.length;
        int len2 = arr2.length;

        StackTraceElement[] arr = Arrays.copyOf(arr1, len1 + len2);
        System.arraycopy(arr2, 0, arr, len1, len2);

        for (StackTraceElement s : arr)
        {
            // Keeps only frames whose class name starts with the app's package name, each written
            // as class:method line followed by CRLF; if no frame matches, the result is an empty
            // string.
            if (s.getClassName().startsWith(context.getPackageName()))
            {
                stacktraceBuilder.append(String.format("%s:%s %d \r\n", s.getClassName(), s.getMethodName(),
                        s.getLineNumber()));
            }
        }

        return stacktraceBuilder.toString();
    }

    private String getPhoneInfo()
    {
        // Gives manufacturer/model/OS release, separated by slashes.
        return String.format("%s/%s/%s", android.os.Build.MANUFACTURER, android.os.Build.MODEL,
                android.os.Build.VERSION.RELEASE);
    }
}
