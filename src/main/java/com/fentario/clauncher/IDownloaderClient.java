/*
 * Callbacks that ExpansionDownloader calls from its own thread, so an implementation that touches
 * views must hand that work to the UI thread.
 */
package com.fentario.clauncher;

import android.content.Context;

/**
 * What ExpansionDownloader reports to, and where it takes its policy from.
 */
public interface IDownloaderClient {
    void onDownloadProgress(long overallTotal, long overallProgress);

    void onDownloadStateChanged(int newState);

    IExpansionPolicy getExpansionPolicy();

    Context getContext();
}
