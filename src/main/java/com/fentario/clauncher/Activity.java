/*
 * Launcher activity that shows a splash image and checks whether the expansion files listed in the
 * obb.manifest asset are already on storage. If they are, it starts the activity named in its
 * meta-data; otherwise it runs an ExpansionDownloader and shows its progress. The downloader
 * reports back through the IDownloaderClient callbacks onDownloadProgress and
 * onDownloadStateChanged, which post to the UI thread and drive a progress bar, a status text and
 * a fatal dialog laid on an AbsoluteLayout over the splash. The assets set filled by
 * expansionFilesDelivered is read later by proceedAndLaunch to pass the file path on.
 */
package com.fentario.clauncher;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;
import java.util.HashSet;

import unnamed.banner_2;

public class Activity extends android.app.Activity implements IDownloaderClient {
    public static final String LOG_TAG = "clauncher";

    /**
     * Created while the activity is constructed on the main thread, so the delayed launch runs
     * there.
     */
    protected final Handler handler = new Handler();

    private AbsoluteLayout absoluteLayout = null;
    /**
     * A set, so reading the manifest again does not add a duplicate entry; this relies on
     * AssetDescriptor.equals and hashCode.
     */
    private Collection<AssetDescriptor> assets = new HashSet<Activity.AssetDescriptor>();
    private ProgressBar progressBar = null;
    private TextView progressText = null;
    private AlertDialog fatalMessage = null;
    /**
     * Starts at -1 so that any first reported state other than -1 counts as a change and updates
     * the UI.
     */
    private int state = -1;

    /**
     * Assigned only when a download has to run, and cleared on launch or on a No answer so later
     * code does not act on a finished download.
     */
    private ExpansionDownloader downloader = null;

    @Override
    protected void onDestroy() {
        if (downloader != null)
            downloader.interrupt();
        // Found through the resource id that createSplash assigned as the view id; clearing it
        // drops the view's reference to the logo drawable.
        final ImageView i = findViewById(R.drawable.logo);
        if (i != null) {
            i.setImageDrawable(null);
        }
        super.onDestroy();
    }

    /**
     * Asks before closing: Yes just finishes, No finishes and also aborts any running download,
     * and Cancel only dismisses the dialog.
     */
    public void onBackPressed() {
        final AlertDialog msg = new AlertDialog.Builder(this).create();
        msg.setMessage(getString(R.string.text_close));
        msg.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.text_button_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                            final int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        msg.setButton(DialogInterface.BUTTON_NEUTRAL,
                getString(R.string.text_button_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                            final int which) {
                        dialog.dismiss();
                        finish();
                        // Runs after finish, which only schedules destruction, so the abort
                        // request still reaches the downloader.
                        if (downloader != null) {
                            downloader.requestAbortDownload();
                            downloader = null;
                        }
                    }
                });
        msg.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.text_button_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                            final int which) {
                        dialog.dismiss();
                    }
                });
        msg.show();
    }

    protected View createSplash() {
        final ImageView i = new ImageView(this);
        i.setImageResource(R.drawable.logo);
        // The view id reuses the drawable resource id so onDestroy can find the view again.
        i.setId(R.drawable.logo);
        i.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return i;
    }

    /**
     * Builds the download overlay once, sizing everything from the screen metrics; it must run
     * before the downloader starts because the callbacks use progressBar, progressText and
     * fatalMessage.
     */
    private void initializeDownloadUI() {
        final AbsoluteLayout a = getAbsoluteLayout();
        final DisplayMetrics m = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(m);

        progressBar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleHorizontal);
        // The bar is half the screen width and centred, and its height is width/80 scaled by
        // density over 240. It sits at four fifths of the screen height plus 30 density-scaled
        // pixels; on 1080x1920 at 480 dpi that is 540x26 at (270, 1596).
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                m.widthPixels / 2, m.widthPixels / 80 * m.densityDpi / 240,
                m.widthPixels / 4, m.heightPixels * 4 / 5
                        + m.densityDpi * 30 / 240));
        // Placeholder maximum; onDownloadProgress replaces it with the shifted total.
        progressBar.setMax(1000);
        a.addView(progressBar);

        progressText = new TextView(this);
        // Two thirds of the width, centred and 100 density-scaled pixels tall, ending just above
        // the bar; on the same screen it is 720x200 at (180, 1386), so its bottom-aligned text
        // ends at 1586, ten pixels above the bar.
        progressText.setLayoutParams(new AbsoluteLayout.LayoutParams(
                m.widthPixels * 2 / 3, m.densityDpi * 100 / 240,
                m.widthPixels / 6, m.heightPixels * 4 / 5 - m.densityDpi * 75
                        / 240));
        progressText.setTextColor(Color.WHITE);
        progressText.setShadowLayer(2, 0, 0, Color.BLACK);
        progressText.setGravity(Gravity.CENTER | Gravity.BOTTOM);
        a.addView(progressText);

        fatalMessage = new AlertDialog.Builder(this).create();
        // Touching outside cannot close it, but the back key still cancels it, and both cancel and
        // OK finish the activity.
        fatalMessage.setCanceledOnTouchOutside(false);
        fatalMessage.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        fatalMessage.setButton(DialogInterface.BUTTON_NEUTRAL,
                getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                            final int which) {
                        finish();
                    }
                });
    }

    /**
     * Returns true when every manifest asset exists with its recorded size; if the manifest cannot
     * be read on the first call the set stays empty and the method returns true.
     */
    boolean expansionFilesDelivered() {
        try { // Delivered files descriptor
            final Reader r = new InputStreamReader(getAssets().open(
                    "obb.manifest"));
            try {
                readAssetDescriptors(assets, r);
            } finally {
                r.close();
            }
        } catch (final Exception e) { // We really should not be here
            Log.e(LOG_TAG, "" + e);
        }
        for (final AssetDescriptor a : assets) { // Are expanded APK files there
                                                 // yet?
            if (!ExpansionDownloader.doesFileExist(this, a.file.toString(),
                    a.size, false))
                return false;
        }
        return true;
    }

    private void proceedAndLaunch() {
        final Intent i = new Intent();
        // The target class comes from the LAUNCH_ACTIVITY meta-data entry of this activity.
        i.setClassName(this, getMetaDataString("LAUNCH_ACTIVITY"));
        // Each asset writes the same OBB_PATH key, so with several assets only one path, chosen by
        // the set's iteration order, is passed on.
        for (final AssetDescriptor a : assets)
            i.putExtra("OBB_PATH", new File(new File(
                    ExpansionDownloader.getSaveFilePath(this)), a.file
                    .toString()).getAbsolutePath());
        // The launch is posted after LAUNCH_DELAY milliseconds from meta-data, 0 when absent, so
        // onCreate returns first; overridePendingTransition after finish suppresses the switch
        // animation.
        handler.postDelayed(new Runnable() {
            public void run() {
                final Bundle extras = i.getExtras();
                if (extras != null && !extras.isEmpty())
                    System.out.println("Intent.extras = " + extras);
                startActivity(i);
                finish();
                overridePendingTransition(0, 0);
            }
        }, getMetaDataInt("LAUNCH_DELAY"));
        // Cleared so a later back press does not try to abort a download that has already ended.
        downloader = null;
    }

    /**
     * Returns 0 when the entry is missing, because parsing null throws, or when it is not an
     * integer; "500" gives 500 and "abc" gives 0.
     */
    int getMetaDataInt(final String name) {
        int m = 0;
        try {
            m = Integer.parseInt(getMetaDataString(name));
        } catch (final Exception e) {
        }
        return m;
    }

    String getMetaDataString(final String name) {
        try {
            // Reads meta-data of the component this activity was started as, so entries must be
            // declared on that activity; any non-null value is turned into a string, so integer
            // meta-data also works.
            final Bundle b = getPackageManager().getActivityInfo(getIntent().getComponent(),
                    PackageManager.GET_META_DATA).metaData;
            if (b != null) {
                final Object o = b.get(name);
                if (o != null)
                    return o.toString();
            }
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	
    	banner_2.showBanner(this);
    	
    	// A fixed landscape or portrait request is widened to its sensor variant so the screen can
    	// turn 180 degrees within the same orientation.
    	if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    	
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final View v = createSplash();
        if (v != null)
            setContentView(v);
        // super.onCreate runs after the content view is set, so the splash is already visible
        // while the checks below run.
        super.onCreate(savedInstanceState);

        // API 23: we need to check to see if we have storage permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If we don't have the storage permission, request it.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous: the expansion check below runs without waiting, and
                // only a refusal is handled, in onRequestPermissionsResult.
                requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
            }
        }

        if (expansionFilesDelivered()) {
            proceedAndLaunch();
        } else {
            initializeDownloadUI();
            // Created after initializeDownloadUI so its progress and state callbacks find their
            // views.
            downloader = new ExpansionDownloader(this);
            downloader.start();
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Any refusal, or an empty result from an interrupted request, shows a dialog whose OK
        // closes the activity.
        if (!verifyPermissions(grantResults)) {
            AlertDialog permissionsFailed = new AlertDialog.Builder(this).create();
            permissionsFailed.setMessage(getString(R.string.state_failed_media_not_found));
            permissionsFailed.setButton(DialogInterface.BUTTON_NEUTRAL,
                getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                            final int which) {
                        dialog.dismiss();
                        finish();
                    }

                });
            permissionsFailed.show();
        }
    }

    /**
     * An empty array counts as refused; {GRANTED} gives true, while {} and {GRANTED, DENIED} give
     * false.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // We can just check to see if we have any grantResults and that
        // they're all PERMISSION_GRANTED
        final int minGrantResults = 1;
        if (grantResults.length < minGrantResults) { return false; }

        // Verify that each required permission has been granted, otherwise
        // return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean onSearchRequested() {
        // Returning false keeps the search key from starting a search.
        return false;
    }

    public void onDownloadProgress(final long overallTotal,
            final long overallProgress) {
        runOnUiThread(new Runnable() {
            public void run() { // Note: truncating data when cast to int!
                // Both values are shifted right by 8, dividing by 256, so totals up to about 512
                // GB fit an int; a 3 GB total gives a max of 12582912, and the ratio shown is
                // unchanged.
                progressBar.setMax((int) (overallTotal >> 8));
                progressBar.setProgress((int) (overallProgress >> 8));
            }
        });
    }

    /**
     * User-visible message to be presented with the current state.
     */
    public void onDownloadStateChanged(final int newState) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Repeated reports of the same state are ignored because state keeps the last one
                // shown.
                if (state != newState) {
                    state = newState;
                    // setText takes the resource id directly, while message holds the resolved
                    // text for the log and the dialog.
                    progressText
                            .setText(ExpansionDownloader
                                    .getDownloaderStringResourceIDFromState(newState));
                    final String message = getString(ExpansionDownloader
                            .getDownloaderStringResourceIDFromState(newState));
                    Log.i(LOG_TAG, message);
                    boolean indeterminate = true;
                    boolean showProgress = true;
                    boolean showFatalMessage = false;
                    switch (newState) {
                    // Completion launches the target and returns before any view is changed.
                    case ExpansionDownloader.STATE_COMPLETED:
                        proceedAndLaunch();
                        return;
                    case 1:
                    case ExpansionDownloader.STATE_FETCHING_URL:
                    case ExpansionDownloader.STATE_CONNECTING:
                        indeterminate = true;
                        break;
                    case ExpansionDownloader.STATE_DOWNLOADING:
                        indeterminate = false;
                        break;
                    case 7:
                    case 8:
                        indeterminate = false;
                        break;
                    case 9:
                    case 12:
                    case 14:
                        indeterminate = false;
                        break;
                    // Failure states hide the overlay and show the fatal dialog with the state's
                    // text; states not listed keep a visible, indeterminate bar.
                    case ExpansionDownloader.STATE_FAILED_UNLICENSED:
                    case ExpansionDownloader.STATE_FAILED_FETCHING_URL:
                    case ExpansionDownloader.STATE_FAILED_CANCELED:
                    case ExpansionDownloader.STATE_FAILED:
                        indeterminate = false;
                        showProgress = false;
                        showFatalMessage = true;
                        break;
                    }
                    final int s = showProgress ? View.VISIBLE : View.GONE;
                    if (getAbsoluteLayout().getVisibility() != s)
                        getAbsoluteLayout().setVisibility(s);
                    // The dialog is only shown or dismissed when its current visibility differs
                    // from the wanted one.
                    if (fatalMessage.isShowing() != showFatalMessage)
                        try {
                            if (showFatalMessage) {
                                fatalMessage.setMessage(message);
                                fatalMessage.show();
                            } else {
                                fatalMessage.dismiss();
                            }
                        } catch (final Exception e) {
                            e.printStackTrace(); // WindowManager$BadTokenException
                        }
                    progressBar.setIndeterminate(indeterminate);
                }
            }
        });
    }

    /**
     * Created on first use and added over the splash with addContentView, so the splash stays
     * underneath; later calls return the same layout.
     */
    AbsoluteLayout getAbsoluteLayout() {
        if (absoluteLayout == null) {
            absoluteLayout = new AbsoluteLayout(this);
            addContentView(absoluteLayout, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT, Gravity.FILL));
        }
        return absoluteLayout;
    }

    public IExpansionPolicy getExpansionPolicy() {
        // Returns a new policy bound to this activity on each call.
        return new GoogleExpansionPolicy(this);
    }

    public Context getContext() {
        return this;
    }

    /**
     * Reads only the first two lines: a file path and then its size in bytes, both trimmed. A
     * missing line makes trim throw on null and a bad number throws NumberFormatException;
     * expansionFilesDelivered catches both.
     */
    static void readAssetDescriptors(
            final Collection<AssetDescriptor> c, final Reader r)
            throws IOException {
        final BufferedReader b = new BufferedReader(r);
        final AssetDescriptor a = new AssetDescriptor();
        a.file = new File(b.readLine().trim());
        a.size = Long.parseLong(b.readLine().trim());
        c.add(a);
    }

    /**
     * Holds one manifest entry; equality covers both path and size, so the set keeps one copy per
     * file and size.
     */
    private static class AssetDescriptor {
        public File file;
        public long size;

        @Override
        public boolean equals(final Object obj) {
            if (obj == this)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            final AssetDescriptor other = (AssetDescriptor) obj;
            if (size != other.size)
                return false;
            if (file == null) {
                if (other.file != null)
                    return false;
            } else if (!file.equals(other.file))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // The long size is folded into an int by xoring its high and low halves before the
            // usual 31-based mixing.
            result = prime * result + (int) (size ^ (size >>> 32));
            result = prime * result + ((file == null) ? 0 : file.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "AssetDescriptor [file=" + file + ", size=" + size + "]";
        }
    }
}
