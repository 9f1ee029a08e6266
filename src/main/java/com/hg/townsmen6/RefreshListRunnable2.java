package com.hg.townsmen6;

import android.widget.ListView;

import java.util.ArrayList;

/**
 * Holds a list view and its items so refreshListView can be run later as a Runnable.
 */
class RefreshListRunnable2 implements Runnable {

        @Override
        public void run() {
            main.refreshListView(listView, items);
        }

        final ListView listView;

        final ArrayList items;

        final Main main;
        RefreshListRunnable2(Main main, ListView listView, ArrayList items) {
            this.main = main;
            this.listView = listView;
            this.items = items;
        }
    }
