package com.hg.townsmen6.util.moregames;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} subclass for in-app billing broadcasts. Received intents are
 * currently ignored.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    /**
     * Identifier of the module this receiver belongs to
     */
    private final String mModuleIdentifier;

    /**
     * <code>true</code> to enable debug printouts
     */
    private final boolean mEnableDebugLogs;

     /**
     * Constructor.
     *
     * @param pModuleIdentifier Identifier of the module this receiver belongs to
     * @param debugEnabled      If <code>true</code> enable some extensive log printouts
     */
    public IabBroadcastReceiver(final String pModuleIdentifier,
            final boolean debugEnabled) {
        // Both values are fixed at construction. onReceive ignores every intent, so neither value
        // affects how broadcasts are handled.
        mEnableDebugLogs = debugEnabled;
        mModuleIdentifier = pModuleIdentifier;

    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(final Context pContext, final Intent pIntent) {
	}
}
