package com.hg.townsmen6;

import android.content.Intent;
import android.view.View;

import com.buongiorno.wrapper.MainApplication;
import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.dvwaa_2;

class BuyClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Does nothing until an SKU has been picked in the list; the billing activity is
            // started with request code 0.
            if (main.selectedSku != null) {
                Intent i = new Intent(MainApplication.context, BillingActivity_.class);
                dvwaa_2.setInfo(3, "com.buongiorno.android.billingtest.trivialdrivesample.huawei", main.selectedSku.productId, main.selectedSku.type, "d3v3l0p3r");
                StartActivity.startActivityForResult(main, i, 0);
            }
        }

        final Main main;

        BuyClickListener(Main main) {
            this.main = main;
        }
    }
