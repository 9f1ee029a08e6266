/*
 * Stand-in for the billing wrapper: starts its activities for a result.
 */
package com.buongiorno.wrapper;

import android.app.Activity;
import android.content.Intent;

public class StartActivity {

    /**
     * The result reaches activity's onActivityResult with requestCode.
     */
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
