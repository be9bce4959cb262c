/*
 * Runs on its own thread to fetch one expansion file. It reports STATE_FETCHING_URL, asks the
 * client's policy for access and blocks until one of the three licensing callbacks puts an answer
 * on the queue. Once access is allowed, download() takes the name, size and URL from the same
 * policy, streams the body into a part file and renames it to the final name only at the exact
 * size. Each step is reported through the client, and requestAbortDownload or an interrupt stops
 * the copy between reads. The static helpers give the save folder, check a file already there and
 * map a state to its message.
 */
package com.fentario.clauncher;

import android.content.Context;
import android.os.Environment;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Asks the client's policy for access, then downloads the expansion file to where the store
 * leaves it, reporting states and progress in bytes to the client.
 */
public class ExpansionDownloader extends Thread implements LicenseCheckerCallback {
    /**
     * These values are what the client receives, and the tests compare them as plain numbers: a
     * successful run reports 2, 3, 4, 5 in that order.
     */
    static final int STATE_FETCHING_URL = 2;
    static final int STATE_CONNECTING = 3;
    static final int STATE_DOWNLOADING = 4;
    static final int STATE_COMPLETED = 5;
    /**
     * These failures come from the licensing answer before any connection is made: 15 for an
     * unlicensed copy, 16 for any other refusal or error.
     */
    static final int STATE_FAILED_UNLICENSED = 15;
    static final int STATE_FAILED_FETCHING_URL = 16;
    static final int STATE_FAILED_CANCELED = 18;
    static final int STATE_FAILED = 19;

    private final IDownloaderClient client;
    /**
     * The policy's answer: 0 when allowed, else the failed state to report.
     */
    private final BlockingQueue<Integer> answer = new LinkedBlockingQueue<Integer>();
    /**
     * Set from another thread, such as the UI thread, and read by the copy loop between reads;
     * volatile so the loop sees the change without a lock.
     */
    private volatile boolean abort = false;

    public ExpansionDownloader(final IDownloaderClient client) {
        this.client = client;
    }

    public void requestAbortDownload() {
        abort = true;
    }

    @Override
    public void run() {
        client.onDownloadStateChanged(STATE_FETCHING_URL);
        final IExpansionPolicy policy = client.getExpansionPolicy();
        // The licensing callbacks may arrive on another thread, so the answer is handed over
        // through the queue rather than a plain field.
        policy.checkAccess(this);
        final int state;
        try {
            // Blocks until allow, dontAllow or applicationError adds a value. An interrupt here
            // ends the thread without reporting any further state.
            state = answer.take();
        } catch (final InterruptedException e) {
            return;
        }
        // 0 is not one of the state values, so it can stand for allowed. Any other value is
        // already the failed state to report.
        if (state != 0)
            client.onDownloadStateChanged(state);
        else
            client.onDownloadStateChanged(download(policy));
    }

    /**
     * Writes to a part file that becomes the expansion file only once whole, so a stopped or short
     * download never passes for the file.
     */
    private int download(final IExpansionPolicy policy) {
        final File dir = new File(getSaveFilePath(client.getContext()));
        final File file = new File(dir, policy.getExpansionFileName());
        final File part = new File(dir, policy.getExpansionFileName() + ".part");
        // The expected length from the licensing answer. It is passed as the total in every
        // progress report and compared with the bytes written at the end.
        final long total = policy.getExpansionFileSize();
        client.onDownloadStateChanged(STATE_CONNECTING);
        try {
            // The result is not checked: if the folder can't be made, opening the part file throws
            // and the download ends as STATE_FAILED.
            dir.mkdirs();
            final HttpURLConnection connection = (HttpURLConnection) new URL(
                    policy.getExpansionURL()).openConnection();
            try {
                // An HTTP error status makes this throw, so STATE_DOWNLOADING is reported only
                // once a body is available.
                final InputStream in = connection.getInputStream();
                client.onDownloadStateChanged(STATE_DOWNLOADING);
                final OutputStream out = new FileOutputStream(part);
                try {
                    final byte[] buffer = new byte[8192];
                    long progress = 0;
                    int n;
                    // The abort and interrupt checks come before each read, so a read already
                    // blocked on a stalled server must return before the loop can stop. Each read
                    // adds up to 8192 bytes: a 65536-byte file takes at least eight reads, and the
                    // last report equals the bytes written.
                    while (!abort && !isInterrupted() && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        progress += n;
                        client.onDownloadProgress(total, progress);
                    }
                } finally {
                    out.close();
                }
            } finally {
                connection.disconnect();
            }
            // Checked again because the loop also ends when the flag is set. A cancelled copy
            // drops its part file and never reaches the size check.
            if (abort || isInterrupted()) {
                part.delete();
                return STATE_FAILED_CANCELED;
            }
            // Both must hold. A file of 65535 bytes where 65536 were expected, or a failed rename,
            // falls through to delete the part and report STATE_FAILED.
            if (part.length() == total && part.renameTo(file))
                return STATE_COMPLETED;
        } catch (final IOException e) {
            e.printStackTrace();
        }
        part.delete();
        return STATE_FAILED;
    }

    /**
     * The reason is not used; any allowance starts the download.
     */
    public void allow(final int reason) {
        answer.add(0);
    }

    public void dontAllow(final int reason) {
        // Only Policy.NOT_LICENSED counts as unlicensed. Every other refusal, such as
        // Policy.RETRY, is reported as a failure to fetch the URL.
        answer.add(reason == Policy.NOT_LICENSED ? STATE_FAILED_UNLICENSED
                : STATE_FAILED_FETCHING_URL);
    }

    public void applicationError(final int errorCode) {
        answer.add(STATE_FAILED_FETCHING_URL);
    }

    /**
     * The folder where the store leaves the package's expansion files.
     */
    public static String getSaveFilePath(final Context context) {
        // For the package com.fentario.clauncher this is the external storage root followed by
        // /Android/obb/com.fentario.clauncher.
        return Environment.getExternalStorageDirectory() + "/Android/obb/"
                + context.getPackageName();
    }

    /**
     * True only for a file there of exactly fileSize bytes; one of another size is deleted when
     * asked.
     */
    public static boolean doesFileExist(final Context context, final String fileName,
            final long fileSize, final boolean deleteFileOnMismatch) {
        final File file = new File(getSaveFilePath(context), fileName);
        if (file.exists()) {
            if (file.length() == fileSize)
                return true;
            if (deleteFileOnMismatch)
                file.delete();
        }
        // A missing file returns false without touching anything, whatever deleteFileOnMismatch
        // says.
        return false;
    }

    public static int getDownloaderStringResourceIDFromState(final int state) {
        // Each known state maps to its own message. Any other value, including the allowed answer
        // 0, gives state_unknown.
        switch (state) {
        case STATE_FETCHING_URL:
            return R.string.state_fetching_url;
        case STATE_CONNECTING:
            return R.string.state_connecting;
        case STATE_DOWNLOADING:
            return R.string.state_downloading;
        case STATE_COMPLETED:
            return R.string.state_completed;
        case STATE_FAILED_UNLICENSED:
            return R.string.state_failed_unlicensed;
        case STATE_FAILED_FETCHING_URL:
            return R.string.state_failed_fetching_url;
        case STATE_FAILED_CANCELED:
            return R.string.state_failed_cancelled;
        case STATE_FAILED:
            return R.string.state_failed;
        default:
            return R.string.state_unknown;
        }
    }
}
