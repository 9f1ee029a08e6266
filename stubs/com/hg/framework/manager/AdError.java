/*
 * Stand-in for the maker's framework library: why an ad request failed. No backend here reports
 * one, so it has no values.
 */
package com.hg.framework.manager;

public enum AdError {
}
