/*
 * Stand-in for Google Play licensing (LVL), which no registry serves: the policy that holds the
 * expansion files the store names for a licensed copy. The licence server here always refuses,
 * so it never holds any.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class APKExpansionPolicy implements Policy {
    public static final int MAIN_FILE_URL_INDEX = 0;

    private final String[] urls = new String[2];
    private final String[] names = new String[2];
    private final long[] sizes = { -1, -1 };

    public APKExpansionPolicy(final Context context, final Obfuscator obfuscator) {
    }

    public String getExpansionURL(final int index) {
        return urls[index];
    }

    public String getExpansionFileName(final int index) {
        return names[index];
    }

    public long getExpansionFileSize(final int index) {
        return sizes[index];
    }
}
