/*
 * Stand-in for the billing wrapper: the application, which keeps its context for the wrapper.
 */
package com.buongiorno.wrapper;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {

    /**
     * Set when the application is created.
     */
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
