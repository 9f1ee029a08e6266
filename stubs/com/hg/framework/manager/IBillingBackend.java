/*
 * Stand-in for the maker's framework library: what BillingManager asks of a billing backend. A
 * backend answers through the listeners in BillingManager.getBackendListeners().
 */
package com.hg.framework.manager;

public interface IBillingBackend {

    void init();

    void requestInAppPurchaseSupported();

    void requestItemInformation();

    void requestPurchase(String productId);

    void requestRestorePurchases();
}
