/*
 * Throttles clicks by reporting a repeat within three seconds of the last accepted click.
 */
package com.dramevo.literacyxxb.until;

public class Utils {

    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Rejected calls keep lastClickTime, so a burst is measured from its first accepted click.
        if (0L < timeD && timeD < 3000L) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
