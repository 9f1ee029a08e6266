/*
 * Stand-in for the maker's framework library: what AdManager asks of an ad backend.
 */
package com.hg.framework.manager;

public interface IAdBackend {

    void dispose();

    void startRemoveAdButtonAnimation();

    void stopRemoveAdButtonAnimation(boolean pShowButton);
}
