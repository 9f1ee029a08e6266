/*
 * Stand-in for the maker's framework library: a dialog backend that shows nothing.
 */
package com.hg.framework.dummy;

import com.hg.framework.manager.IDialogBackend;

import java.util.HashMap;

public class DialogBackendDummy implements IDialogBackend {

    public DialogBackendDummy(String module, HashMap<String, String> config) {
    }

    @Override
    public void init() {
    }

    @Override
    public void requestDialog(int requestType) {
    }
}
