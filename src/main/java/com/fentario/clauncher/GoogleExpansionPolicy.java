/*
 * Wraps the Play licensing library's APKExpansionPolicy and LicenseChecker so ExpansionDownloader
 * can ask for access and then read the main expansion file's details. The checker calls the given
 * callback with its verdict, and after that the getters return what the policy stored from that
 * response.
 */
package com.fentario.clauncher;

import android.app.Activity;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Asks Google Play licensing for the main expansion file: the store answers with its URL, name
 * and size only to a licensed copy.
 */
class GoogleExpansionPolicy implements IExpansionPolicy {
    /**
     * The application's licensing key from the Play Console; none ships with the project.
     */
    private static final String BASE64_PUBLIC_KEY = "";
    private static final byte[] SALT = new byte[] { 12, -43, 87, 3, -120, 64, 9, -77, 51, 101,
            -8, 36, -92, 18, 70, -5, 113, -66, 29, 44 };

    private final APKExpansionPolicy policy;
    private final LicenseChecker checker;

    GoogleExpansionPolicy(final Activity activity) {
        final String deviceId = Settings.Secure.getString(
                activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        policy = new APKExpansionPolicy(activity, new AESObfuscator(SALT,
                activity.getPackageName(), deviceId));
        checker = new LicenseChecker(activity, policy, BASE64_PUBLIC_KEY);
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        checker.checkAccess(callback);
    }

    /**
     * Only meaningful after checkAccess has reported allow. All three getters read the main file
     * slot, never the patch file.
     */
    public String getExpansionFileName() {
        return policy.getExpansionFileName(APKExpansionPolicy.MAIN_FILE_URL_INDEX);
    }

    public long getExpansionFileSize() {
        return policy.getExpansionFileSize(APKExpansionPolicy.MAIN_FILE_URL_INDEX);
    }

    public String getExpansionURL() {
        return policy.getExpansionURL(APKExpansionPolicy.MAIN_FILE_URL_INDEX);
    }
}
