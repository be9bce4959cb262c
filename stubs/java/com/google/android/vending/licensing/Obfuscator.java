/*
 * Stand-in for Google Play licensing (LVL), which no registry serves: what keeps a policy's
 * stored answers from being read or changed on the device.
 */
package com.google.android.vending.licensing;

public interface Obfuscator {
}
