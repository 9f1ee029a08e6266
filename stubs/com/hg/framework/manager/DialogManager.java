/*
 * Stand-in for the maker's framework library: keeps the dialog modules by name.
 */
package com.hg.framework.manager;

import java.util.HashMap;

public class DialogManager {

    private static final HashMap<String, IDialogBackend> modules = new HashMap<String, IDialogBackend>();

    /**
     * Creates the module's backend from its class name; the class has a public
     * (String module, HashMap config) constructor.
     */
    public static void create(String module, String backendClassName, HashMap<String, String> config) {
        modules.put(module, (IDialogBackend) Backends.create(backendClassName, module, config));
    }

    public static void init(String module) {
        modules.get(module).init();
    }

    /**
     * @param requestType ordinal of a {@link DialogRequestType}
     */
    public static void requestDialog(String module, int requestType) {
        modules.get(module).requestDialog(requestType);
    }
}
