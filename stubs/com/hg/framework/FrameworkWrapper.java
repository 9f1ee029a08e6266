/*
 * Stand-in for the maker's framework library: access to the host activity and device facts.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Vibrator;

public class FrameworkWrapper {

    private static Activity activity;

    /**
     * Called by the host activity when it is created.
     */
    public static void setActivity(Activity pActivity) {
        activity = pActivity;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static String getPackageName() {
        return activity.getPackageName();
    }

    /**
     * @return the versionName of this package
     */
    public static String getVersionNumber() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the running package is always installed
            throw new IllegalStateException(e);
        }
    }

    public static boolean isVibraSupported() {
        return ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator();
    }
}
