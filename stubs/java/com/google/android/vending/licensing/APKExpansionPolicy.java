/*
 * Stand-in for Google Play licensing (LVL), which no registry serves: the policy that holds the
 * expansion files the store names for a licensed copy. The licence server here always refuses,
 * so it names none: no URL, no name, no size.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class APKExpansionPolicy implements Policy {
    public static final int MAIN_FILE_URL_INDEX = 0;

    public APKExpansionPolicy(final Context context, final Obfuscator obfuscator) {
    }

    public String getExpansionURL(final int index) {
        return null;
    }

    public String getExpansionFileName(final int index) {
        return null;
    }

    public long getExpansionFileSize(final int index) {
        return -1;
    }
}
