package com.hg.townsmen6;

import android.view.View;
import android.widget.AdapterView;

import com.buongiorno.wrapper.billing.SkuDetail;

/**
 * Stores the clicked row as selectedSku, which the buy and consume listeners read; the cast
 * assumes the adapter holds SkuDetail items.
 */
class SkuItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            view.setSelected(true);
            main.selectedSku = (SkuDetail) adapterView.getItemAtPosition(pos);
        }

        final Main main;

        SkuItemClickListener(Main main) {
            this.main = main;
        }
    }
