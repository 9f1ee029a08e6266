/*
 * Integer ids for the top-level states that Dispatch switches on.
 */
package com.hg.townsmen6.conf;

public interface State {

	int VOID = 0;
	int GAME = 1;
	int WORLD = 2;
	int MOREGAMES = 3;

}
