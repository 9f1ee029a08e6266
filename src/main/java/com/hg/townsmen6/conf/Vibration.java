/*
 * Three vibration strengths as int constants, increasing from SHORT to LONG.
 */
package com.hg.townsmen6.conf;

public interface Vibration {

	int SHORT = 200;
	int NORMAL = 500;
	int LONG = 800;
}
