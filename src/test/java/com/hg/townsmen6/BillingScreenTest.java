/*
 * Drives Main's billing-test screen through a Robolectric host. Each test starts Main with
 * EXTRA_BILLING_TEST set, clicks the screen's buttons and then advances frames until the list
 * count or the latest toast shows the expected answer. The tests expect the catalogue to have
 * three products with "premium" at position 1. They expect no purchases unless a test adds one to
 * dvwaa_2.purchases before authenticating. Buy and consume are expected to do nothing until a
 * product is selected.
 */
package com.hg.townsmen6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.SkuDetail;
import com.buongiorno.wrapper.billing.dvwaa_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Main started with EXTRA_BILLING_TEST shows the billing-test screen, whose buttons get the
 * stand-in store's unpaid answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillingScreenTest {

	private GameHost host;

	private ListView list;

	@Before
	public void open() {
		host = GameHost.start(new Intent(Intent.ACTION_MAIN).putExtra(Main.EXTRA_BILLING_TEST, true));
		// The list is looked up once, after Main has started, and every helper and assertion reads
		// this view.
		list = host.main.findViewById(R.id.billing_list);
	}

	private void click(int id) {
		host.main.findViewById(id).performClick();
	}

	private void select(int position) {
		// performItemClick() needs a row view, so one is built from the adapter. The list's
		// listener then gets the position and id that a tap would give.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	private boolean toastShown(String text) {
		// Polls up to 200 frames and compares only the latest toast's text each frame.
		return host.framesUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 200);
	}

	@Test
	public void listsTheCatalogueAndAnswersUnpaid() {
		// No child activity is open before any button is pressed.
		assertNull(host.child());
		click(R.id.billing_auth);
		click(R.id.billing_sku_details);
		// The product details arrive over later frames, so the test waits for the three rows.
		assertTrue(host.framesUntil(() -> list.getCount() == 3, 200));
		select(1);
		assertEquals("premium", host.main.selectedSku.productId);

		// Buy starts the billing activity, whose result the host hands back to Main.
		click(R.id.billing_buy);
		assertTrue(toastShown("Not purchased: Premium upgrade"));

		click(R.id.billing_purchases);
		// An empty purchase list also shows the separate empty view.
		assertTrue(host.framesUntil(() -> list.getCount() == 0, 200));
		assertEquals(View.VISIBLE, host.main.findViewById(R.id.billing_empty).getVisibility());

		click(R.id.billing_consume);
		assertTrue(toastShown("Nothing to consume: Premium upgrade"));

		click(R.id.billing_manage_subs);
		// Managing subscriptions starts a VIEW intent, which the shadow records as the next
		// started activity.
		assertEquals(Intent.ACTION_VIEW, shadowOf(host.main).getNextStartedActivity().getAction());
	}

	@Test
	public void consumeRemovesAnOwnedPurchase() {
		// Added before authenticating, so the purchase query that follows lists it.
		dvwaa_2.purchases.add(new SkuDetail("gas", "inapp", "Gas"));
		click(R.id.billing_auth);
		click(R.id.billing_purchases);
		assertTrue(host.framesUntil(() -> list.getCount() == 1, 200));
		select(0);
		click(R.id.billing_consume);
		assertTrue(toastShown("Consumed: Gas"));
		assertTrue(host.framesUntil(() -> list.getCount() == 0, 200));
	}

	@Test
	public void buyAndConsumeWaitForASelection() {
		click(R.id.billing_buy);
		click(R.id.billing_consume);
		// Five frames give any answer time to show. With nothing selected, no toast may appear at
		// all.
		host.frames(5);
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
