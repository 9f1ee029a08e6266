package com.hg.townsmen6;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

/**
 * Requests SKU details on the AsyncTask serial executor and passes the list view for showing the
 * results.
 */
class SkuDetailsClickListener implements View.OnClickListener {
        public void onClick(View v) {
            AsyncTask.execute(new Runnable() {
                public void run() {
                    main.retrieveSkuDetails("com.buongiorno.android.billingtest.trivialdrivesample.huawei", listView);
                }
            });
        }

        final Main main;

        final ListView listView;

        SkuDetailsClickListener(Main main, ListView listView) {
            this.main = main;
            this.listView = listView;
        }
    }
