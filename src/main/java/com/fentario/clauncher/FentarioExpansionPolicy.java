/*
 * Answers a licensing callback by probing an HTTP server for the main expansion file of this app
 * version. The constructor builds the file name and URL from the package version code and name.
 * checkAccess stores the callback and runs the probe on a new thread, which records the
 * Content-Length as the file size. The name and URL getters return values only once a non-zero
 * size is known, so they must be read after the callback reports allow.
 */
package com.fentario.clauncher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class FentarioExpansionPolicy implements IExpansionPolicy, Runnable {
    private static final String LOG_TAG = "FentarioExpansionPolicy";

    static String BASE_URL = "https://downloads.example/obb";

    private long mainSize = 0;
    private final String mainFilename;
    private final String mainUrl;

    private LicenseCheckerCallback callback = null;

    public FentarioExpansionPolicy(final Context context) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Version code 42 and package a.b give main.42.a.b.obb, fetched from BASE_URL followed by
        // /main.42.a.b.obb.
        mainFilename = "main." + pi.versionCode + "." + context.getPackageName()
                + ".obb";
        mainUrl = BASE_URL + "/" + mainFilename;
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        // Must be stored before the thread starts, because run reports through it.
        this.callback = callback;
        new Thread(this).start();
    }

    public String getExpansionFileName() {
        // Returns null until run has stored a non-zero size.
        return mainSize != 0 ? mainFilename : null;
    }

    public long getExpansionFileSize() {
        return mainSize;
    }

    public String getExpansionURL() {
        return mainSize != 0 ? mainUrl : null;
    }

    public void run() {
        boolean error = false;
        HttpURLConnection connection = null;
        try {
            // A plain GET; only the status code and the Content-Length header are used, and the
            // body is never read.
            connection = (HttpURLConnection) new URL(mainUrl).openConnection();
            connection.connect();
            Log.i(LOG_TAG, connection.getResponseMessage());

            final int code = connection.getResponseCode();
            // A 200 with a length records the size, a 404 is not an error but leaves the size at
            // 0, and any other status marks a retryable error.
            if (code == HttpURLConnection.HTTP_OK) {
                final String size = connection.getHeaderField("Content-Length");
                if (size != null) {
                    Log.i(LOG_TAG, size);
                    mainSize = Long.parseLong(size);
                }
            } else if (code != HttpURLConnection.HTTP_NOT_FOUND)
                error = true;
        } catch (final IOException e) {
            error = true;
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        // Reported on the probe thread: errors ask for a retry, a known size allows, and a 404 or
        // a 200 without a length reports application error 1.
        if (error)
            callback.dontAllow(Policy.RETRY);
        else if (mainSize != 0)
            callback.allow(Policy.LICENSED);
        else
            callback.applicationError(1);
    }
}
