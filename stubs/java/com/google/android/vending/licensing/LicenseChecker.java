/*
 * Stand-in for Google Play licensing (LVL), which no registry serves. Its licence server always
 * refuses: every check ends in dontAllow(Policy.NOT_LICENSED), and nothing can change that.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    /**
     * Ignores all arguments; LVL rejects an undecodable key.
     */
    public LicenseChecker(final Context context, final Policy policy, final String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
