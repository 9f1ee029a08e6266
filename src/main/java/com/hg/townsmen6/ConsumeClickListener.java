package com.hg.townsmen6;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class ConsumeClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Runs only when an SKU is selected; the consume call runs on the AsyncTask serial
            // executor, not the click thread.
            if (main.selectedSku != null) {
                AsyncTask.execute(new Runnable() {
                    public void run() {
                        main.consumePurchase("com.buongiorno.android.billingtest.trivialdrivesample.huawei", main.selectedSku.title, main.selectedSku.productId, listView);
                    }
                });
            }
        }

        final Main main;

        final ListView listView;

        ConsumeClickListener(Main main, ListView listView) {
            this.main = main;
            this.listView = listView;
        }
    }
