/*
 * Stand-in for the maker's framework library: a billing backend without a store. Nothing is ever
 * bought through it: every purchase is answered as failed.
 */
package com.hg.framework.dummy;

import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.IBillingBackend;
import com.hg.framework.manager.billing.BillingError;

import java.util.HashMap;

/**
 * Answers the listeners registered with BillingManager at once, on the calling thread, with the
 * module name as request id.
 */
public class BillingBackendDummy implements IBillingBackend {

    private final String module;

    public BillingBackendDummy(String module, HashMap<String, String> config) {
        this.module = module;
    }

    @Override
    public void init() {
    }

    /**
     * Reports in-app purchases as not supported.
     */
    @Override
    public void requestInAppPurchaseSupported() {
        for (IBillingBackendListener listener : BillingManager.getBackendListeners()) {
            listener.onInAppPurchaseSupported(module, false);
        }
    }

    /**
     * There are no items, so only the end of the item information is reported.
     */
    @Override
    public void requestItemInformation() {
        for (IBillingBackendListener listener : BillingManager.getBackendListeners()) {
            listener.onReceivedItemInformation(module);
        }
    }

    @Override
    public void requestPurchase(String productId) {
        for (IBillingBackendListener listener : BillingManager.getBackendListeners()) {
            listener.onRequestPurchaseFailure(module, productId, BillingError.BILLING_ERROR_PURCHASE_FAILED);
        }
    }

    /**
     * Nothing was bought, so nothing is restored.
     */
    @Override
    public void requestRestorePurchases() {
    }
}
