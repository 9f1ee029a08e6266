/*
 * Stand-in for the maker's framework library: what DialogManager asks of a dialog backend.
 */
package com.hg.framework.manager;

public interface IDialogBackend {

    void init();

    /**
     * @param requestType ordinal of a {@link DialogRequestType}
     */
    void requestDialog(int requestType);
}
