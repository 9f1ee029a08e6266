/*
 * Runs on the UI thread to make the ad view and its background visible; the first run after start
 * also clears HG.isFirstShow and asks the game layout for a new layout.
 */
package com.hg.townsmen6;

import android.view.View;

import com.hg.j2me.J2MEActivity;

class AdViewShower implements Runnable {
	@Override
	public void run() {

		View backgroundView = J2MEActivity.getInstance().findViewById(R.id.ad_background);
		if (backgroundView != null) {						
			backgroundView.setVisibility(View.VISIBLE);
		}
		
		View ad = J2MEActivity.getInstance().findViewById(R.id.ad);
		if (ad != null) {						
			ad.setVisibility(View.VISIBLE);
		}
		if (HG.isFirstShow) {
			HG.isFirstShow = false;
			View gameLayout = J2MEActivity.getInstance().findViewById(R.id.game_layout);
			if (gameLayout != null) {
				gameLayout.requestLayout();
			}
		}				
	}
	
}
