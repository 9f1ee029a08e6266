/*
 * Defers a call to Main.refreshListView: the constructor captures the main object, list view and
 * items, and run passes them on unchanged whenever the runnable is executed.
 */
package com.hg.townsmen6;

import android.widget.ListView;

import java.util.ArrayList;

/**
 * Holds a list view and its items so refreshListView can be run later as a Runnable.
 */
class RefreshListRunnable implements Runnable {

        @Override
        public void run() {
            main.refreshListView(listView, items);
        }

        final Main main;

        final ListView listView;

        final ArrayList items;

        RefreshListRunnable(Main main, ListView listView, ArrayList items) {
            this.main = main;
            this.listView = listView;
            this.items = items;
        }
    }
