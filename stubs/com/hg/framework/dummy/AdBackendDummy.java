/*
 * Stand-in for the maker's framework library: an ad backend that shows no ads.
 */
package com.hg.framework.dummy;

import com.hg.framework.manager.IAdBackend;

import java.util.HashMap;

public class AdBackendDummy implements IAdBackend {

    public AdBackendDummy(String module, HashMap<String, String> config) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void startRemoveAdButtonAnimation() {
    }

    @Override
    public void stopRemoveAdButtonAnimation(boolean pShowButton) {
    }
}
