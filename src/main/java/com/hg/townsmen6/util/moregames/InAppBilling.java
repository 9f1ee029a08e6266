/*
 * Tracks which in-app items the player owns through the framework BillingManager under the
 * "MyBilling" key. init registers a listener, then asks whether purchases are supported, and that
 * reply requests restored purchases and item information. New and restored purchases both go
 * through handlePurchaseSuccess, which acts only on remove_ads. For that item it records ownership
 * in a static set, shows a thanks toast for new purchases only, notifies HG and stops the
 * remove-ads button animation. onDestroy unregisters the listener.
 */
package com.hg.townsmen6.util.moregames;

import android.widget.Toast;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.billing.BillingError;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.R;

import java.util.HashSet;
import java.util.Set;

public class InAppBilling {

    public static final String INAPP_PURCHASE_REMOVE_ADS = "remove_ads";
    private static IBillingBackendListener billingBackendListener;

    /**
     * Static and never cleared here, so ownership lasts for the process; isItemPurchased returns
     * false until a purchase or restore callback has added the id.
     */
    private static Set<String> ownedItems = new HashSet<String>();

    private static InAppBilling instance;

    private InAppBilling() {}

    public static InAppBilling getInstance() {
        if (instance == null) {
            instance = new InAppBilling();
        }
        return instance;
    }

    public boolean isItemPurchased(String pItemId) {
        return ownedItems.contains(pItemId);
    }

    public void requestPurchase(String pItemId, String pPaymentToken) {
        BillingManager.requestPurchase("MyBilling", pItemId);
    }

    public void init() {
        BillingManager.init("MyBilling");
        billingBackendListener = new BillingListener();

        // The listener is registered before the support check so it is in place for the reply that
        // triggers restoring purchases.
        BillingManager.registerBackendListener(billingBackendListener);
        BillingManager.requestInAppPurchaseSupported("MyBilling");
    }

    private void handlePurchaseSuccess(String pItemId, boolean pIsRestored) {
        if (pItemId.equals(INAPP_PURCHASE_REMOVE_ADS)) {
            ownedItems.add(pItemId);
            // Restored transactions skip the toast, so a restore shows no thanks message but still
            // updates HG and the ad button.
            if (!pIsRestored) {
                Toast.makeText(
                        FrameworkWrapper.getActivity(),
                        FrameworkWrapper.getActivity().getResources().getString(R.string.T_INAPP_THANKS),
                        Toast.LENGTH_LONG).show();
            }
            HG.onPurchaseStateChanged(pItemId);
            AdManager.stopRemoveAdButtonAnimation("MyAds", false);
        }
    }

    public void onDestroy() {
        // The null check makes repeated calls, or a call before init, do nothing.
        if (billingBackendListener != null) {
            BillingManager.unregisterBackendListener(billingBackendListener);
            billingBackendListener = null;
        }
    }

    private class BillingListener implements IBillingBackendListener {
        @Override
        public void onRequestPurchaseFailure(String pRequestId, String itemId, BillingError error) {
        }
        @Override
        public void onRequestPurchaseSuccess(String pRequestId, String pItemId, int pQuantity) {
            handlePurchaseSuccess(pItemId, false);
        }
        @Override
        public void onTransactionRestored(String pRequestId, String pItemId, int pQuantity) {
            handlePurchaseSuccess(pItemId, true);
        };
        @Override
        public void onCreateNativeItemInformation(String pItemId, String pTitle, String pDescription, String pPrice) {
        };
        @Override
        public void onInAppPurchaseSupported(String pRequestId, boolean pIsSupported) {
            // Runs whatever pIsSupported reports.
            BillingManager.requestRestorePurchases("MyBilling");
            BillingManager.requestItemInformation("MyBilling");
        };
        @Override
        public void onReceivedItemInformation(String pIdentifier){
        };
    }
}
