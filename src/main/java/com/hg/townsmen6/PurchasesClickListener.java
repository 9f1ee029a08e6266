package com.hg.townsmen6;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

/**
 * Fetches purchases in the background on the AsyncTask serial executor and passes the list view so
 * the results can be shown.
 */
class PurchasesClickListener implements View.OnClickListener {
        public void onClick(View v) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    main.retrievePurchases("com.buongiorno.android.billingtest.trivialdrivesample.huawei", listView);
                }
            });
        }

        final Main main;

        final ListView listView;

        PurchasesClickListener(Main main, ListView listView) {
            this.main = main;
            this.listView = listView;
        }
    }
