/*
 * Stand-in for the maker's framework library: the host activity that the game's Main extends.
 */
package com.hg.android.cocos2dx;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.hg.framework.FrameworkWrapper;

/**
 * Activity group that hosts the game's child activities through its LocalActivityManager and is
 * the activity the framework works with.
 */
public class Application extends ActivityGroup {

    /**
     * The running host activity, set in onCreate.
     */
    public static Application instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        FrameworkWrapper.setActivity(this);
    }
}
