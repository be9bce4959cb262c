/*
 * Stand-in for Google Play licensing (LVL), which no registry serves: what a licence check
 * answers to.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
