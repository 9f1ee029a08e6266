/*
 * Stand-in for the maker's framework library: keeps the ad modules by name.
 */
package com.hg.framework.manager;

import java.util.HashMap;

public class AdManager {

    private static final HashMap<String, IAdBackend> modules = new HashMap<String, IAdBackend>();

    /**
     * Creates the module's backend from its class name; the class has a public
     * (String module, HashMap config) constructor.
     */
    public static void create(String module, String backendClassName, HashMap<String, String> config) {
        modules.put(module, (IAdBackend) Backends.create(backendClassName, module, config));
    }

    /**
     * Disposes the module's backend and forgets the module; later calls for it do nothing.
     */
    public static void dispose(String module) {
        IAdBackend backend = modules.remove(module);
        if (backend != null) {
            backend.dispose();
        }
    }

    public static void startRemoveAdButtonAnimation(String module) {
        IAdBackend backend = modules.get(module);
        if (backend != null) {
            backend.startRemoveAdButtonAnimation();
        }
    }

    public static void stopRemoveAdButtonAnimation(String module, boolean pShowButton) {
        IAdBackend backend = modules.get(module);
        if (backend != null) {
            backend.stopRemoveAdButtonAnimation(pShowButton);
        }
    }
}
