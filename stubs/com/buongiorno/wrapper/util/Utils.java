/*
 * Stand-in for the maker's wrapper library: only the process helper the game calls.
 */
package com.buongiorno.wrapper.util;

public class Utils {

    /**
     * Kills the process with the given id.
     */
    public static void kill(int pid) {
        android.os.Process.killProcess(pid);
    }
}
