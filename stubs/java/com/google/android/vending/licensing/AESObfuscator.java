/*
 * Stand-in for Google Play licensing (LVL), which no registry serves. The licence server here
 * always refuses, so a policy never stores an answer for it to hide.
 */
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    /**
     * Arguments ignored; LVL derives keys.
     */
    public AESObfuscator(final byte[] salt, final String applicationId, final String deviceId) {
    }
}
