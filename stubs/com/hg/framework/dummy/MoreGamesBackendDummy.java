/*
 * Stand-in for the maker's framework library: a more-games backend that offers no games.
 */
package com.hg.framework.dummy;

import java.util.HashMap;

public class MoreGamesBackendDummy {

    public MoreGamesBackendDummy(String module, HashMap<String, String> config) {
    }
}
