/*
 * Stand-in for the maker's framework library: creates the backend of a module by class name.
 */
package com.hg.framework.manager;

import java.util.HashMap;

class Backends {

    /**
     * Instantiates backendClassName through its public (String module, HashMap config) constructor.
     */
    static Object create(String backendClassName, String module, HashMap<String, String> config) {
        try {
            return Class.forName(backendClassName).getConstructor(String.class, HashMap.class).newInstance(module, config);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Unable to create backend " + backendClassName + " for module " + module, e);
        }
    }
}
