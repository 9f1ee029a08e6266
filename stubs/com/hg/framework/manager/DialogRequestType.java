/*
 * Stand-in for the maker's framework library: how a dialog is requested; callers pass the
 * ordinal to DialogManager.requestDialog.
 */
package com.hg.framework.manager;

public enum DialogRequestType {
    /** The backend decides whether to show its dialog. */
    DIALOG_REQUEST_TYPE_DEFAULT,
    /** The dialog is shown in any case. */
    DIALOG_REQUEST_TYPE_FORCED
}
