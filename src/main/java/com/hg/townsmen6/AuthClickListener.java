package com.hg.townsmen6;

import android.os.AsyncTask;
import android.view.View;

import com.buongiorno.wrapper.billing.dvwaa_2;

class AuthClickListener implements View.OnClickListener {
        public void onClick(View v) {
            AsyncTask.execute(new Runnable() {
                public void run() {
                    // Any exception from doAuthActions ends the background task without further
                    // action or report.
                    try {
                        dvwaa_2.doAuthActions(main);
                    } catch (Exception e) {
                    }

                }
            });
        }

        final Main main;

        AuthClickListener(Main main) {
            this.main = main;
        }
    }
