/*
 * Stand-in for Google Play licensing (LVL), which no registry serves: the answers a licence
 * check gives.
 */
package com.google.android.vending.licensing;

public interface Policy {
    /**
     * LVL uses other values.
     */
    int LICENSED = 1;
    int NOT_LICENSED = 2;
    int RETRY = 3;
}
