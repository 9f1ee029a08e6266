/*
 * Stand-in for the billing wrapper: sign-in, the SKU catalogue, purchases and the purchase request,
 * answered as by a store where nothing has been paid.
 */
package com.buongiorno.wrapper.billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The catalogue is data held here. Purchases start empty and only a caller's own add fills them,
 * since BillingActivity_ never completes a purchase.
 */
public class dvwaa_2 {

    private static final SkuDetail[] CATALOGUE = {
        new SkuDetail("gas", "inapp", "Gas"),
        new SkuDetail("premium", "inapp", "Premium upgrade"),
        new SkuDetail("infinite_gas_monthly", "subs", "Infinite gas (monthly)"),
    };

    /**
     * The purchases owned.
     */
    public static final ArrayList<SkuDetail> purchases = new ArrayList<SkuDetail>();

    private static volatile boolean signedIn;

    /**
     * Signs in to the store, which accepts every user; until then the store lists nothing.
     */
    public static void doAuthActions(Activity activity) {
        signedIn = true;
    }

    /**
     * Sets the purchase that BillingActivity_ is to make. It makes none, so nothing is kept.
     */
    public static void setInfo(int apiVersion, String packageName, String productId, String type, String developerPayload) {
    }

    public static ArrayList<SkuDetail> getSkuDetails(String packageName) {
        return new ArrayList<SkuDetail>(signedIn ? Arrays.asList(CATALOGUE) : Collections.<SkuDetail>emptyList());
    }

    /**
     * A copy, so the caller may hand it to another thread.
     */
    public static ArrayList<SkuDetail> getPurchases(String packageName) {
        return new ArrayList<SkuDetail>(signedIn ? purchases : Collections.<SkuDetail>emptyList());
    }

    /**
     * Removes the owned purchase of productId; false when none is owned.
     */
    public static boolean consume(String packageName, String productId) {
        for (SkuDetail purchase : purchases) {
            if (purchase.productId.equals(productId)) {
                return purchases.remove(purchase);
            }
        }
        return false;
    }
}
