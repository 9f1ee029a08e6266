package com.hg.townsmen6;

import android.view.View;

/**
 * Calls manageSubs directly on the click thread.
 */
class ManageSubsClickListener implements View.OnClickListener {
        public void onClick(View v) {
            main.manageSubs();
        }

        final Main main;

        ManageSubsClickListener(Main main) {
            this.main = main;
        }
    }
