/*
 * ExpansionDownloader calls checkAccess first and reads the getters only after the callback's
 * allow; GoogleExpansionPolicy answers through Play licensing.
 */
package com.fentario.clauncher;

import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Tells whether the expansion file may be downloaded, and once allowed, its name, size and URL.
 */
public interface IExpansionPolicy {
    void checkAccess(LicenseCheckerCallback callback);

    String getExpansionFileName();

    long getExpansionFileSize();

    String getExpansionURL();
}
