/*
 * Stand-in for the maker's framework library: callbacks of a more-games backend.
 */
package com.hg.framework.listener;

public interface IMoreGamesBackendListener {

    void onPlayButtonClicked(String module);
}
