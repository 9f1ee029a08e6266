/*
 * Virtual key ids numbered 0 to 22; Dispatch checks incoming keys against CHEAT, BACKKEY and
 * SOFTKEY_RIGHT.
 */
package com.hg.townsmen6.conf;

public interface VKey {

	int ANIKI = 0;
	int PAUSE = 1;
	int UP = 2;
	int LEFT = 3;
	int RIGHT = 4;
	int DOWN = 5;
	int ACTION = 6;
	int SOFTKEY_LEFT = 7;
	int SOFTKEY_RIGHT = 8;
	int NUM_0 = 9;
	int NUM_1 = 10;
	int NUM_2 = 11;
	int NUM_3 = 12;
	int NUM_4 = 13;
	int NUM_5 = 14;
	int NUM_6 = 15;
	int NUM_7 = 16;
	int NUM_8 = 17;
	int NUM_9 = 18;
	int STAR = 19;
	int HASH = 20;
	int CHEAT = 21;
	int BACKKEY = 22;
}
