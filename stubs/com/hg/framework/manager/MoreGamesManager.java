/*
 * Stand-in for the maker's framework library: keeps the more-games modules by name. The game only
 * creates its module, so the backends are asked for nothing.
 */
package com.hg.framework.manager;

import java.util.HashMap;

public class MoreGamesManager {

    private static final HashMap<String, Object> modules = new HashMap<String, Object>();

    /**
     * Creates the module's backend from its class name; the class has a public
     * (String module, HashMap config) constructor.
     */
    public static void create(String module, String backendClassName, HashMap<String, String> config) {
        modules.put(module, Backends.create(backendClassName, module, config));
    }
}
