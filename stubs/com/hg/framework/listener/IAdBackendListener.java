/*
 * Stand-in for the maker's framework library: callbacks of an ad backend.
 */
package com.hg.framework.listener;

import com.hg.framework.manager.AdError;

public interface IAdBackendListener {

    void onRequestAdSuccess(String placementKey);

    void onRequestAdFailure(String placementKey, AdError error);

    void onPresentAd(String placementKey);

    void onLeaveApplication(String placementKey);

    void onDismissAd(String placementKey);

    void onPressRemoveAdButton(String placementKey);
}
