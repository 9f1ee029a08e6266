/*
 * Stand-in for the maker's framework library: keeps the billing modules by name and the
 * listeners their backends answer to.
 */
package com.hg.framework.manager;

import com.hg.framework.listener.IBillingBackendListener;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingManager {

    private static final HashMap<String, IBillingBackend> modules = new HashMap<String, IBillingBackend>();

    /**
     * Copy on write, so a listener may unregister while being called.
     */
    private static final List<IBillingBackendListener> listeners = new CopyOnWriteArrayList<IBillingBackendListener>();

    /**
     * Creates the module's backend from its class name; the class has a public
     * (String module, HashMap config) constructor.
     */
    public static void create(String module, String backendClassName, HashMap<String, String> config) {
        modules.put(module, (IBillingBackend) Backends.create(backendClassName, module, config));
    }

    public static void init(String module) {
        modules.get(module).init();
    }

    public static void registerBackendListener(IBillingBackendListener listener) {
        listeners.add(listener);
    }

    public static void unregisterBackendListener(IBillingBackendListener listener) {
        listeners.remove(listener);
    }

    /**
     * @return the registered listeners, for backends to answer to
     */
    public static List<IBillingBackendListener> getBackendListeners() {
        return listeners;
    }

    public static void requestInAppPurchaseSupported(String module) {
        modules.get(module).requestInAppPurchaseSupported();
    }

    public static void requestItemInformation(String module) {
        modules.get(module).requestItemInformation();
    }

    public static void requestPurchase(String module, String productId) {
        modules.get(module).requestPurchase(productId);
    }

    public static void requestRestorePurchases(String module) {
        modules.get(module).requestRestorePurchases();
    }
}
