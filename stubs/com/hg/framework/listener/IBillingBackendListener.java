/*
 * Stand-in for the maker's framework library: callbacks of a billing backend.
 */
package com.hg.framework.listener;

import com.hg.framework.manager.billing.BillingError;

public interface IBillingBackendListener {

    void onRequestPurchaseFailure(String pRequestId, String pItemId, BillingError pError);

    void onRequestPurchaseSuccess(String pRequestId, String pItemId, int pQuantity);

    void onTransactionRestored(String pRequestId, String pItemId, int pQuantity);

    void onCreateNativeItemInformation(String pItemId, String pTitle, String pDescription, String pPrice);

    void onInAppPurchaseSupported(String pRequestId, boolean pIsSupported);

    /**
     * Called when a backend has reported all the item information it has.
     */
    void onReceivedItemInformation(String pIdentifier);
}
